/*
 * Shows an exercise's groups as sections of a divided vertical list and passes a picked exercise,
 * with its group, to the host. newInstance stores the exercise object as JSON in the arguments,
 * and onCreate reads it back and fills the shared adapter before onCreateView binds the list and
 * attaches that adapter. Each section reports taps to onExerciseGroupSelected. The host is
 * attached in onAttach and cleared in onDestroy.
 */
package com.welvorio.welvorio.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.FragmentCallbacks
import com.welvorio.welvorio.libs.FragmentHostAware
import com.welvorio.welvorio.models.ExerciseGroup
import com.welvorio.welvorio.models.ExerciseObject
import com.welvorio.welvorio.adapters.ExerciseGroupListener
import com.welvorio.welvorio.adapters.ExerciseGroupItem

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class ExerciseFragment : Fragment(), FragmentHostAware, ExerciseGroupListener {

    companion object {
        // Bundle key holding the exercise object serialized as JSON
        private const val EXERCISE_ARGS = "com.welvorio.welvorio.exercise.fragment.exercise.args"

        fun newInstance(exerciseObject: ExerciseObject): ExerciseFragment {
            val args = Bundle()
            // The object goes into the Bundle as a JSON string, and onCreate turns it back into an
            // ExerciseObject.
            args.putString(EXERCISE_ARGS, Gson().toJson(exerciseObject))
            val fragment = ExerciseFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The adapter is made with the fragment, so onCreate can fill it before the view exists.
     */
    private val adapter = SectionedRecyclerViewAdapter()
    @BindView(R.id.fragment_exercise_recyclerView) lateinit var recyclerView: RecyclerView
    var listener: FragmentCallbacks? = null

    override fun setFragmentHost(host: FragmentCallbacks?) {
        listener = host
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_exercise, container, false)

        ButterKnife.bind(this, view)

        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, layoutManager.orientation))
        recyclerView.adapter = adapter

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments nothing is loaded and the list stays empty.
        arguments?.apply {
            val exerciseObject = Gson()
                    .fromJson(getString(EXERCISE_ARGS), ExerciseObject::class.java)
            loadExercises(exerciseObject)
        }
    }

    override fun onDestroy() {
        clearFragmentHost()
        // The adapter is detached first, so the notify in clearExercises reaches no view.
        recyclerView.adapter = null
        clearExercises()
        super.onDestroy()
    }

    private fun loadExercises(exerciseObject: ExerciseObject) {
        // Old sections are removed first, so a second load does not repeat the groups.
        adapter.removeAllSections()
        exerciseObject.groups.forEach {
            val group = ExerciseGroupItem(it)
            group.setGroupListener(this)
            adapter.addSection(group)
        }
        adapter.notifyDataSetChanged()
    }

    override fun onExerciseGroupSelected(position: Int, group: ExerciseGroup) {
        // The position indexes this group's own exercises; position 2 picks its third exercise.
        val exercise = group.exercises!![position]
        // With no host set, the tap is ignored.
        listener?.onFragmentChanged(this, Pair(exercise, group))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachFragmentHost(activity)
    }

    private fun clearExercises() {
        adapter.removeAllSections()
        adapter.notifyDataSetChanged()
    }
}
