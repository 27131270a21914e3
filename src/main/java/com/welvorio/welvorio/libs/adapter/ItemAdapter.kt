/*
 * Backs a RecyclerView with a caller-supplied mutable list, inflating rows from the subclass's
 * layout and binding each item through its holder. Mutators change the list first and then send
 * the matching notification: a full refresh, a single insert or removal, or a DiffUtil diff.
 * Listeners fire on row clicks and when the last row is bound.
 */
package com.welvorio.welvorio.libs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

abstract class ItemAdapter<T, V:BaseViewHolder<T>>(private val items: MutableList<T>):
  RecyclerView.Adapter<V>() {

  var onItemClickListener: ((position: Int, holder: V) -> Unit)? = null
  var onLastItemListener: (() -> Unit)? = null
  var onItemSelectedListener: ((T) -> Unit)? = null

  abstract fun getLayoutId(): Int
  abstract fun createViewHolder(view: View): V

  fun clearItems() {
    this.items.clear()
    notifyDataSetChanged()
  }

  fun replaceItems(newItems: List<T>) {
    items.clear()
    newItems.forEach { items.add(it) }
    notifyDataSetChanged()
  }

  fun getItem(position: Int) = items[position]

  fun getItems() = items.toList()

  fun setItems(newItems: List<T>) {
    // The diff is computed against a copy of the current items before the list is replaced, and it
    // is dispatched once the adapter already reports the new contents.
    val result: DiffUtil.DiffResult = DiffUtil.calculateDiff(DiffCallback(items.toList(), newItems))
    items.clear()
    items.addAll(newItems)
    result.dispatchUpdatesTo(this)
  }

  fun addItem(item: T) {
    if (items.isEmpty()) {
      items.add(item)
      notifyItemInserted(0)
    }
    else {
      items.add(item)
      notifyItemInserted(items.lastIndex)
    }
  }

  fun addItems(newItems: List<T>) {
    newItems.forEach { this.items.add(it) }
    notifyDataSetChanged()
  }

  fun removeItemAt(position: Int) = removeItem(items[position])

  fun removeItem(item: T?) {
    if (item != null) {
      // The index is taken before removal, and the rows after it are rebound, so removing index 2
      // of 5 refreshes positions 2 and 3.
      val indexOfItem = items.indexOf(item)
      items.remove(item)
      notifyItemRemoved(indexOfItem)
      notifyItemRangeChanged(indexOfItem, items.size - indexOfItem)
    }
  }

  fun deleteItemAt(position: Int) {
    items.removeAt(position)
    notifyItemRemoved(position)
  }

  override fun getItemCount(): Int = items.count()

  override fun onBindViewHolder(holder: V, position: Int) {
    holder.bind(items[position])
    // The holder's current position: rows shifted by a removal or insertion may not be bound again.
    holder.itemView.setOnClickListener {
      if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
      onItemClickListener?.invoke(holder.adapterPosition, holder)
      onItemSelectedListener?.invoke(getItem(holder.adapterPosition))
    }
    // Binding the final row, for example position 9 of 10 items, fires onLastItemListener each
    // time that row is bound.
    if (position == items.size - 1) onLastItemListener?.invoke()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): V {
    return createViewHolder(LayoutInflater
      .from(parent.context)
      .inflate(getLayoutId(), parent, false))
  }
}
