/*
 * Renders a cheat sheet item as one line of text and exposes its delete button through
 * getDeleteButton, so code outside the holder can attach behaviour to it.
 */
package com.welvorio.welvorio.ui.viewholders

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.CheatSheetItem

/**
 * View holder for a cheat sheet item
 */
class CheatSheetViewHolder(private val view: View) : BaseViewHolder<CheatSheetItem>(view) {

    @BindView(R.id.cheat_sheet_cell_text_view)
    lateinit var textView: TextView

    @BindView(R.id.cheat_sheet_cell_delete_button)
    lateinit var delete: ImageButton

    init {
        ButterKnife.bind(this, view)
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(item: CheatSheetItem) {
        // For pageNumber 12 and exerciseRange 1-5, this shows Page: 12 Ex: 1-5.
        textView.text = "Page: " + item.pageNumber + " Ex: " + item.exerciseRange

        super.bind(item)
    }

    /**
     * Returns the same bound button on every call; it is usable only after init has run
     * ButterKnife.bind.
     */
    fun getDeleteButton(): ImageButton {
        return delete
    }
}
