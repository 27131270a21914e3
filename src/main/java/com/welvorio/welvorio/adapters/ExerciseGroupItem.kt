/*
 * A section for the sectioned RecyclerView library. The library takes the row count from
 * getContentItemsTotal and calls the bind methods with positions local to this section. The
 * listener is read at click time, so it can be set after the rows are bound.
 */
package com.welvorio.welvorio.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.models.ExerciseGroup
import com.welvorio.welvorio.ui.viewholders.ExerciseHeaderViewHolder
import com.welvorio.welvorio.ui.viewholders.ExerciseViewHolder
import io.github.luizgrp.sectionedrecyclerviewadapter.Section
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters

/**
 * One section per exercise group: the group name as header, one row per exercise. A row tap
 * reports (index in the group, group) to the group listener.
 */
class ExerciseGroupItem(private val group: ExerciseGroup) : Section(
    SectionParameters.builder()
        .itemResourceId(R.layout.exercise_cell_view)
        .headerResourceId(R.layout.exercise_section_header_view)
        .build()
) {
    private var listener: ExerciseGroupListener? = null

    fun setGroupListener(listener: ExerciseGroupListener) {
        this.listener = listener
    }

    /**
     * A null exercise list gives zero rows, so onBindItemViewHolder and its !! are never reached
     * for it.
     */
    override fun getContentItemsTotal(): Int = group.exercises?.size ?: 0

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = ExerciseViewHolder(view)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ExerciseViewHolder).bind(group.exercises!![position])
        // position is the index within this group, captured at bind time, not the adapter
        // position.
        holder.itemView.setOnClickListener { listener?.onExerciseGroupSelected(position, group) }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder = ExerciseHeaderViewHolder(view)

    /**
     * A null group name shows as an empty header.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as ExerciseHeaderViewHolder).bind(group.name ?: "")
    }
}
