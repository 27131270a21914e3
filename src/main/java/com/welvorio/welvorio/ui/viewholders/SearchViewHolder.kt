/*
 * Shows a search result row with a title, an ISBN line and a cover thumbnail. Each bind resets the
 * root background to transparent and cancels any cover load left from the row's earlier item. It
 * then shows the default thumb, and asks Picasso for the cover only when the thumbnail string
 * passes isValidUrl.
 */
package com.welvorio.welvorio.ui.viewholders

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.isValidUrl
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.SearchItem
import com.squareup.picasso.Picasso

class SearchViewHolder(view: View) : BaseViewHolder<SearchItem>(view) {

    private val rootView: View = view

    @BindView(R.id.search_book_cell_view_titleTextView) lateinit var titleTextView: TextView
    @BindView(R.id.search_book_cell_view_imageView) lateinit var coverImageView: ImageView
    @BindView(R.id.search_book_cell_view_isbnTextView) lateinit var isbnTextView: TextView

    init {
        ButterKnife.bind(this, view)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(item: SearchItem) {
        // The background is reset on every bind, so any colour set on a recycled row does not
        // carry over.
        rootView.setBackgroundColor(Color.TRANSPARENT)

        titleTextView.text = item.title
        // The ISBN is interpolated as it stands, with the "ISBN: " prefix always shown.
        isbnTextView.text = "ISBN: ${item.isbn}"

        // Picasso is called only for a valid URL. The default thumb shows while loading, when the
        // load fails and when there is no URL; a recycled row's earlier load is cancelled.
        Picasso.get().cancelRequest(coverImageView)
        coverImageView.setImageResource(R.drawable.default_thumb)
        if (item.coverImageThumbnailString.isValidUrl()) {
            Picasso.get().load(item.coverImageThumbnailString).apply {
                placeholder(R.drawable.default_thumb)
                error(R.drawable.default_thumb)
            }.into(coverImageView)
        }

        super.bind(item)
    }
}
