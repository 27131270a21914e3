/*
 * Shows an exercise section header string in titleTextView; the TextView is bound once in init,
 * and bind just sets the text, then defers to the base bind.
 */
package com.welvorio.welvorio.ui.viewholders

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.BaseViewHolder

class ExerciseHeaderViewHolder(private val view: View) : BaseViewHolder<String>(view) {

    @BindView(R.id.exercise_section_header_view_titleTextView)
    lateinit var titleTextView: TextView

    init {
        ButterKnife.bind(this, view)
    }

    override fun bind(item: String) {
        titleTextView.text = item

        super.bind(item)
    }
}
