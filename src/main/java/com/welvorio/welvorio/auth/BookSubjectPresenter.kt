/*
 * Loads book subjects each time the screen resumes, turns them into sorted sections of a sectioned
 * RecyclerView adapter, and passes taps on a subject to a listener the view registers. The adapter
 * is owned here and handed out through getAdapter. Each load replaces all of its sections.
 * dataSubject emits Unit only to signal that the adapter changed, so the view should then call
 * refreshAdapter. onReset drops the listener and empties the adapter.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.adapters.SectionItem
import com.welvorio.welvorio.adapters.SubjectSelectListener
import com.welvorio.welvorio.api.RemoteApi
import com.welvorio.welvorio.models.BookSubject
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.reactivex.schedulers.Schedulers

internal class BookSubjectPresenter(
    private val apiClient: RemoteApi
) : AuthViewModel<Unit>(), SubjectSelectListener {

    private val adapter = SectionedRecyclerViewAdapter()

    private var onSelected: ((Pair<Int, BookSubject>) -> Unit)? = null

    override fun onResume() {
        super.onResume()
        disposables.add(
            apiClient.getBookSubjects()
                .subscribeOn(Schedulers.io())
                .subscribe { outcome ->
                    outcome.value?.let { list ->
                        val sectionItems = list.sortedSections()
                        // An empty list clears the sections instead of leaving the previous load's
                        // sections on screen.
                        if (sectionItems.isNotEmpty()) {
                            adapter.addSections(sectionItems)
                        } else {
                            adapter.clearSections()
                        }
                        dataSubject.onNext(Unit)
                    }
                    outcome.error?.let { errorSubject.onNext(it) }
                })
    }

    override fun onSubjectSelected(
        position: Int,
        fromBookSubject: BookSubject
    ) {
        // Taps that arrive before setSelectionListener is called, or after onReset, are dropped.
        onSelected?.invoke(Pair(position, fromBookSubject))
    }

    override fun onReset() {
        super.onReset()
        onSelected = null
        adapter.clearSections()
    }

    private fun SectionedRecyclerViewAdapter.clearSections() = removeAllSections()

    private fun SectionedRecyclerViewAdapter.addSections(section: List<SectionItem>) {
        // Clearing first keeps repeated resumes from stacking duplicate sections.
        clearSections()
        section.forEach {
            it.setSubjectSelectListener(this@BookSubjectPresenter)
            addSection(it)
        }
    }

    fun getAdapter(): SectionedRecyclerViewAdapter = adapter

    fun refreshAdapter() = adapter.notifyDataSetChanged()

    fun setSelectionListener(listener: (Pair<Int, BookSubject>) -> Unit) {
        this.onSelected = listener
    }
}
