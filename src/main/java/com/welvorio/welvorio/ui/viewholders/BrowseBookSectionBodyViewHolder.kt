/*
 * Puts a section's body string into one TextView; the view is bound once in init, and bind only
 * sets the text before calling the base bind.
 */
package com.welvorio.welvorio.ui.viewholders

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.BaseViewHolder

class BrowseBookSectionBodyViewHolder(private val view: View) : BaseViewHolder<String>(view) {

    @BindView(R.id.browse_book_section_body_view_textView)
    lateinit var textView: TextView

    init {
        ButterKnife.bind(this, view)
    }

    override fun bind(item: String) {
        textView.text = item
        super.bind(item)
    }
}
