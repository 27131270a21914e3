/*
 * Binds a Book to a gallery cell. bind fills in the title, the ISBN and fixed button labels, then
 * loads one cover URL with Picasso over a default thumbnail. The cell also carries a long-press
 * overlay that showLongPressView and hideLongPressView fade in and out over 300 ms. Each of them
 * returns early when the overlay already has the target visibility.
 */
package com.welvorio.welvorio.ui.viewholders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.isValidUrl
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.Book
import com.squareup.picasso.Picasso

class BookGalleryViewHolder(private val view: View) : BaseViewHolder<Book>(view) {

    @BindView(R.id.book_gallery_cell_view_title_textView)
    lateinit var titleTextView: TextView

    @BindView(R.id.book_gallery_cell_view_isbn_textView)
    lateinit var isbnTextView: TextView

    @BindView(R.id.book_gallery_cell_dismiss_button)
    lateinit var dismissButton: Button

    @BindView(R.id.book_gallery_cell_delete_button)
    lateinit var deleteButton: Button

    @BindView(R.id.book_gallery_cell_long_press_view)
    lateinit var longPressView: LinearLayout

    @BindView(R.id.book_gallery_cell_view_imageView)
    lateinit var bookCoverImageView: ImageView

    init {
        ButterKnife.bind(this, view)
        // The background is set once here, not in bind, so it holds for every item the holder is
        // reused for.
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun bind(item: Book) {
        titleTextView.text = item.title
        isbnTextView.text = item.isbn
        dismissButton.text = "DISMISS"
        deleteButton.text = "DELETE"
        // The cover image wins. The thumbnail is tried only when coverImage is null, not when it
        // holds an invalid URL. Without a valid URL the row shows the default thumb, not a recycled
        // row's cover.
        Picasso.get().cancelRequest(bookCoverImageView)
        // The cancelRequest call just above keeps a still-pending load from a previous item from
        // landing after this reset.
        bookCoverImageView.setImageResource(R.drawable.default_thumb)
        item.coverImage?.let {
            if (it.isValidUrl()) {
                Picasso.get().load(it).apply {
                    // The placeholder shows while the image loads, and the error image replaces a
                    // failed load; both use the same default thumb.
                    this.placeholder(R.drawable.default_thumb)
                    this.error(R.drawable.default_thumb)
                    this.into(bookCoverImageView)
                }

            }
        } ?: item.coverImageThumbnailUrl?.let {
            if (it.isValidUrl()) {
                Picasso.get().load(it).apply {
                    this.placeholder(R.drawable.default_thumb)
                    this.error(R.drawable.default_thumb)
                    this.into(bookCoverImageView)
                }

            }
        }
        super.bind(item)
    }

    fun showLongPressView() {
        // This guard keeps a repeated call from resetting alpha to 0 and restarting the fade on an
        // overlay that is already shown.
        if (longPressView.visibility == View.VISIBLE) return

        // The overlay starts fully transparent so that becoming VISIBLE does not flash it before
        // the fade.
        longPressView.alpha = 0.0f
        longPressView.visibility = View.VISIBLE

        longPressView.animate().alpha(1.0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                longPressView.clearAnimation()
            }
        })
    }

    fun hideLongPressView() {
        if (longPressView.visibility == View.INVISIBLE) return

        longPressView.animate().alpha(0.0f).setDuration(300L).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Visibility flips only after the fade ends, so the overlay still takes touches
                // during the 300 ms. Alpha is left at 0, which showLongPressView resets anyway.
                longPressView.visibility = View.INVISIBLE
                longPressView.clearAnimation()
            }
        })
    }
}
