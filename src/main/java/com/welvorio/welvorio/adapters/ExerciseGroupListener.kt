/*
 * Callback for choosing an exercise group, along with its list position.
 */
package com.welvorio.welvorio.adapters

import com.welvorio.welvorio.models.ExerciseGroup

interface ExerciseGroupListener {
    fun onExerciseGroupSelected(position: Int, group: ExerciseGroup)
}
