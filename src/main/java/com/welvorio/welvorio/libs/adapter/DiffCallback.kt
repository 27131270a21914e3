/*
 * Compares two list snapshots for DiffUtil: items match by equals, and their contents count as
 * unchanged only when both positions hold the same instance.
 */
package com.welvorio.welvorio.libs.adapter

import androidx.recyclerview.widget.DiffUtil

class DiffCallback<T>(private val oldItems: List<T>, private val newItems: List<T>): DiffUtil.Callback() {

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
    oldItems[oldItemPosition] == newItems[newItemPosition]

  override fun getOldListSize() = oldItems.size

  override fun getNewListSize() = newItems.size

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
    oldItems[oldItemPosition] === newItems[newItemPosition]


}
