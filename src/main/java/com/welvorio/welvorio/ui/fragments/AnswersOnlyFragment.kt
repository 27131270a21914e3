/*
 * Shows the groups of an ExerciseObject as sections of a sectioned list and hands the exercise the
 * user picks to the host. newInstance stores the object in the fragment arguments. onCreate reads
 * it back and fills the adapter before any view exists, and onCreateView then attaches that
 * adapter to the RecyclerView. Each ExerciseGroupItem reports taps back to
 * onExerciseGroupSelected, which forwards the exercise and its group to the listener. The listener
 * is wired through attachFragmentHost in onAttach and released through clearFragmentHost in
 * onDetach.
 */
package com.welvorio.welvorio.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.adapters.ExerciseGroupItem
import com.welvorio.welvorio.adapters.ExerciseGroupListener
import com.welvorio.welvorio.libs.FragmentCallbacks
import com.welvorio.welvorio.libs.FragmentHostAware
import com.welvorio.welvorio.models.ExerciseGroup
import com.welvorio.welvorio.models.ExerciseObject
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class AnswersOnlyFragment : Fragment(), FragmentHostAware, ExerciseGroupListener {
    @BindView(R.id.fragment_exercise_recyclerView)
    lateinit var recyclerView: RecyclerView

    /**
     * Assigned only through setFragmentHost, so nothing is forwarded while it is null.
     */
    var listener: FragmentCallbacks? = null
        private set
    /**
     * Created with the fragment rather than the view, so the sections filled in onCreate are still
     * there when onCreateView attaches them.
     */
    private val adapter = SectionedRecyclerViewAdapter()

    companion object AnswersOnlyFactory {
        private const val inputKey = "com.welvorio.welvorio.answers.only.fragment.input.key"

        fun newInstance(exerciseObject: ExerciseObject): AnswersOnlyFragment {
            val fragment = AnswersOnlyFragment()
            fragment.arguments = Bundle().also {
                it.putParcelable(inputKey, exerciseObject)
            }
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachFragmentHost(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments nothing is populated. A missing or wrongly typed parcelable falls back
        // to an empty default ExerciseObject instead.
        arguments?.let {
            populateGroups((it.getParcelable<Parcelable>(inputKey) as? ExerciseObject) ?: ExerciseObject())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_answers_only, container, false)

        ButterKnife.bind(this, view)

        val layoutManager = LinearLayoutManager(activity)
        recyclerView.apply {
            this.layoutManager = layoutManager
            addItemDecoration(
                DividerItemDecoration(
                    recyclerView.context,
                    layoutManager.orientation
                )
            )
            adapter = this@AnswersOnlyFragment.adapter
        }

        return view
    }

    override fun onDetach() {
        clearFragmentHost()
        // The adapter is unhooked from the RecyclerView before its sections are removed and the
        // change is announced.
        recyclerView.adapter = null
        clearAdapter()
        super.onDetach()
    }

    private fun clearAdapter(){
        adapter.removeAllSections()
        adapter.notifyDataSetChanged()
    }

    override fun setFragmentHost(fragmentCallbacks: FragmentCallbacks?) {
        this.listener = fragmentCallbacks
    }

    override fun onExerciseGroupSelected(position: Int, group: ExerciseGroup) {
        // position indexes the tapped group's exercises list, not the adapter, and that list must
        // be non-null.
        val exercise = group.exercises!![position]
        // The payload is a Pair of the exercise and the group that owns it.
        listener?.onFragmentChanged(this, exercise to group)
    }

    private fun populateGroups(exerciseObject: ExerciseObject) {
        // Existing sections are removed first, so a repeated call replaces the list instead of
        // appending duplicate sections.
        adapter.removeAllSections()
        exerciseObject.groups.forEach {
            adapter.addSection(
                ExerciseGroupItem(it).also { item ->
                    item.setGroupListener(this)
                }
            )
        }
        adapter.notifyDataSetChanged()
    }
}
