package com.welvorio.welvorio.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.q_2
import com.welvorio.welvorio.models.Exercise
import com.welvorio.welvorio.ui.fragments.ExerciseDetailFragment

// Behavior 1: only the current fragment is resumed.
class ExercisePagerAdapter(manager: FragmentManager) : q_2(manager, 1) {
    private val exercises: MutableList<Exercise> = mutableListOf()

    override fun c(): Int = this.exercises.size

    override fun n(position: Int): Fragment = ExerciseDetailFragment.factory.invoke(exercises[position])

    /**
     * Appended after existing exercises, so earlier pages keep their positions.
     */
    fun addExercises(exercises: List<Exercise>) {
        exercises.filterNotNull().forEach { this.exercises.add(it) }
        h()
    }
}
