/*
 * Shares the given list with the caller: getItems returns that same list, and addItem, removeItem
 * and clear change it and notify RecyclerView. The delete button only reports the row; removing it
 * is left to the listener, for example through removeItem with the reported index.
 */
package com.welvorio.welvorio.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.models.CheatSheetItem
import com.welvorio.welvorio.ui.viewholders.CheatSheetViewHolder

/**
 * Rows of the cheat-sheet builder. The given list is kept and changed in place; a tap on a row's
 * delete button reports (index, item) to the selection listener.
 */
class CheatSheetAdapter(private val items: MutableList<CheatSheetItem>) : RecyclerView.Adapter<CheatSheetViewHolder>() {

    private var itemSelectionListener: ((Pair<Int, CheatSheetItem>) -> Unit)? = null

    fun getItems(): MutableList<CheatSheetItem> = items

    infix fun setItemSelectionListener(listener: (Pair<Int, CheatSheetItem>) -> Unit) {
        itemSelectionListener = listener
    }

    infix fun addItem(item: CheatSheetItem) {
        items.add(item)
        // After the add, lastIndex is the new item's position: a list of 3 becomes 4 and notifies
        // position 3.
        notifyItemInserted(items.lastIndex)
    }

    fun removeItem(index: Int) {
        // Throws for an index outside 0 until size.
        items.removeAt(index)
        notifyItemRemoved(index)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheatSheetViewHolder =
        CheatSheetViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cheat_sheet_cell, parent, false))

    override fun onBindViewHolder(holder: CheatSheetViewHolder, position: Int) {
        holder.bind(items[position])
        holder.getDeleteButton().setOnClickListener {
            val index = holder.adapterPosition
            // NO_POSITION (-1), seen while a row is being removed, is skipped, so such a tap
            // reports nothing instead of indexing out of range.
            if (index != RecyclerView.NO_POSITION) itemSelectionListener?.invoke(index to items[index])
        }
    }

    override fun getItemCount(): Int = items.size
}
