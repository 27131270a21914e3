/*
 * Keeps the given list and changes it in place, so the caller's list changes too. setItems,
 * removeAt and clear each notify RecyclerView. The listeners are read when a click happens, so
 * setting one later still affects rows that are already bound.
 */
package com.welvorio.welvorio.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.models.Book
import com.welvorio.welvorio.ui.viewholders.BookGalleryViewHolder

/**
 * Grid cells of the book gallery: a tap reports the position, a long press asks for the shake
 * animation, and the overlay's DISMISS / DELETE buttons report their action with the position.
 */
class BookGalleryAdapter(private val books: MutableList<Book>) : RecyclerView.Adapter<BookGalleryViewHolder>() {

    private var onBookClick: ((Int, Any?) -> Unit)? = null
    private var onShakeAnimation: ((Any?, BookGalleryViewHolder) -> Boolean)? = null
    private var onBookAction: ((PlanDescriptionAction, Pair<Int, Book?>) -> Unit)? = null

    fun setItems(items: MutableList<Book>) {
        books.clear()
        books.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Null for a position outside the list, such as NO_POSITION (-1) while a row is being removed.
     */
    fun getItem(position: Int): Book? = books.getOrNull(position)

    /**
     * Throws for an invalid position; notifyItemRemoved lets RecyclerView animate just that row
     * away.
     */
    fun removeAt(position: Int) {
        books.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        books.clear()
        notifyDataSetChanged()
    }

    fun setOnBookClick(listener: (Int, Any?) -> Unit) {
        onBookClick = listener
    }

    fun setOnShakeAnimation(listener: (Any?, BookGalleryViewHolder) -> Boolean) {
        onShakeAnimation = listener
    }

    fun setOnBookAction(listener: (PlanDescriptionAction, Pair<Int, Book?>) -> Unit) {
        onBookAction = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookGalleryViewHolder =
        BookGalleryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.book_gallery_cell_view, parent, false))

    /**
     * The handlers read holder.adapterPosition at click time, not the bound position, so they stay
     * correct after rows above are removed without a rebind.
     */
    override fun onBindViewHolder(holder: BookGalleryViewHolder, position: Int) {
        holder.bind(books[position])
        holder.itemView.setOnClickListener {
            onBookClick?.invoke(holder.adapterPosition, getItem(holder.adapterPosition))
        }
        holder.itemView.setOnLongClickListener {
            // False when no listener is set, so the long press is not consumed.
            onShakeAnimation?.invoke(getItem(holder.adapterPosition), holder) ?: false
        }
        // Both overlay buttons hide the long-press view first, then report (position, book); the
        // book is null when the position is no longer valid.
        holder.dismissButton.setOnClickListener {
            holder.hideLongPressView()
            onBookAction?.invoke(PlanDescriptionAction.DISMISS, holder.adapterPosition to getItem(holder.adapterPosition))
        }
        holder.deleteButton.setOnClickListener {
            holder.hideLongPressView()
            onBookAction?.invoke(PlanDescriptionAction.DELETE, holder.adapterPosition to getItem(holder.adapterPosition))
        }
    }

    override fun getItemCount(): Int = books.size
}
