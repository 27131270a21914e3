/*
 * Shows exercise solution cells in a RecyclerView and keeps the caller's own list as its backing
 * store, so clearing or adding here changes that list too.
 */
package com.welvorio.welvorio.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.models.ExerciseCell
import com.welvorio.welvorio.ui.viewholders.ExerciseSolutionStepViewHolder

class ExerciseStepAdapter(items: MutableList<ExerciseCell>) : RecyclerView.Adapter<ExerciseSolutionStepViewHolder>() {
    private val cells = items

    fun clearCells() {
        cells.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ExerciseSolutionStepViewHolder, position: Int) {
        val cell = cells[position]
        holder.bind(cell)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExerciseSolutionStepViewHolder =
        ExerciseSolutionStepViewHolder.create(parent)

    override fun onViewRecycled(holder: ExerciseSolutionStepViewHolder) {
        // The holder is reset before reuse, so the next bind starts from a blank view.
        holder.reset()
        super.onViewRecycled(holder)
    }

    // Cells are ordered by y, then by x.
    fun addCells(steps: List<ExerciseCell>) {
        // Only each batch is sorted: if a batch with y=5 is followed by one with y=0, the y=0
        // cells still come after the y=5 ones.
        steps.sortedWith(compareBy(yValue, xValue)).forEach { cell -> cells.add(cell) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cells.size

    /**
     * A missing coordinate compares as 0, so a cell with y=null sorts among the y=0 cells.
     */
    private val xValue: (cell: ExerciseCell) -> Comparable<*> = { it.x ?: 0 }
    private val yValue: (cell: ExerciseCell) -> Comparable<*> = { it.y ?: 0 }
}
