/*
 * A section for the sectioned RecyclerView library built from one BookSubject. The library takes
 * the row count from the subject's children and binds the header and rows through the methods
 * here. sortKey exposes the subject name so callers can order the sections.
 */
package com.welvorio.welvorio.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.models.BookSubject
import com.welvorio.welvorio.ui.viewholders.BrowseBookSectionBodyViewHolder
import com.welvorio.welvorio.ui.viewholders.BrowseBookSectionHeaderViewHolder
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * One section per top-level subject: its name as header, one row per child subject. A row tap
 * reports (child index, subject) to the subject listener.
 */
class SectionItem(private val subject: BookSubject) : Section(
    SectionParameters.builder()
        .itemResourceId(R.layout.browse_book_section_body_view)
        .headerResourceId(R.layout.browse_book_section_header_view)
        .build()
) {
    private var listener: SubjectSelectListener? = null

    fun setSubjectSelectListener(listener: SubjectSelectListener) {
        this.listener = listener
    }

    fun sortKey(): String = subject.name

    /**
     * An empty children list gives a section with only its header and no rows.
     */
    override fun getContentItemsTotal(): Int = subject.children.size

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = BrowseBookSectionBodyViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BrowseBookSectionBodyViewHolder).bind(subject.children[position].name)
        // Reports the parent subject with the child's index, not the child itself; the listener
        // finds the child at subject.children[position].
        holder.itemView.setOnClickListener { listener?.onSubjectSelected(position, subject) }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = BrowseBookSectionHeaderViewHolder(view)

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as BrowseBookSectionHeaderViewHolder).bind(subject.name)
    }
}
