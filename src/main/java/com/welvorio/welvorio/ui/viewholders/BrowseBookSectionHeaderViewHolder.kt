/*
 * Shows a section header: init binds titleTextView once per holder, and each bind writes the given
 * string as the title before passing the item to the base bind.
 */
package com.welvorio.welvorio.ui.viewholders

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.BaseViewHolder

class BrowseBookSectionHeaderViewHolder(private val view: View) : BaseViewHolder<String>(view) {

    @BindView(R.id.browse_book_section_header_view_titleTextView)
    lateinit var titleTextView: TextView

    init {
        ButterKnife.bind(this, view)
    }

    override fun bind(item: String) {
        titleTextView.text = item
        super.bind(item)
    }
}
