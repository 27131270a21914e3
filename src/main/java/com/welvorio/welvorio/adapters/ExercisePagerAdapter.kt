package com.welvorio.welvorio.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.ui.fragments.ExerciseDetailFragment

// Behavior 1: only the current fragment is resumed.
class ExercisePagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val exercises: MutableList<Exercise> = mutableListOf()

    override fun getCount(): Int = this.exercises.size

    override fun getItem(position: Int): Fragment = ExerciseDetailFragment.newInstance(exercises[position])

    /**
     * Replaces the current exercises (the caller passes the whole list on each emission, so
     * appending would repeat the pages).
     */
    fun addExercises(exercises: List<Exercise>) {
        this.exercises.clear()
        exercises.filterNotNull().forEach { this.exercises.add(it) }
        notifyDataSetChanged()
    }
}
