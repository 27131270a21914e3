package com.welvorio.welvorio.adapters

import android.view.View
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.ItemAdapter
import com.welvorio.welvorio.models.SearchItem
import com.welvorio.welvorio.ui.viewholders.SearchViewHolder

/**
 * Book search / browse result rows. Binding the last row fires the navigate listener (load the
 * next page).
 */
class SearchAdapter(items: MutableList<SearchItem>) : ItemAdapter<SearchItem, SearchViewHolder>(items) {

    override fun getLayoutId(): Int = R.layout.search_book_cell_view

    override fun createViewHolder(view: View): SearchViewHolder = SearchViewHolder(view)

    fun update(items: List<SearchItem>) = replaceItems(items)

    fun destroyAndTakeItems(items: List<SearchItem>) = replaceItems(items)

    /** Appends; an empty page changes nothing (a rebind of the last row would ask for the next page again). */
    fun takeContents(items: List<SearchItem>) {
        if (items.isNotEmpty()) addItems(items)
    }

    fun clear() = clearItems()

    fun get(position: Int): SearchItem? = if (position in 0 until itemCount) getItem(position) else null

    fun click(listener: (position: Int, holder: SearchViewHolder) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnClickOpenBook(listener: (position: Int, holder: SearchViewHolder) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnClickNavigate(listener: () -> Unit) {
        onLastItemListener = listener
    }
}
