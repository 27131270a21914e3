/*
 * Shows a section's name in a list row.
 */
package com.welvorio.welvorio.ui.viewholders

import android.graphics.Color
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.Section

class SectionViewHolder(view: View) : BaseViewHolder<Section>(view) {

    private var rootView: View = view

    @BindView(R.id.book_detail_chapter_view_textView) lateinit var textView: TextView

    init {
        ButterKnife.bind(this, view)
        // The background is made transparent once here, not in bind, because nothing in this
        // holder changes it later.
        rootView.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun bind(item: Section) {
        textView.text = item.name
        super.bind(item)
    }
}
