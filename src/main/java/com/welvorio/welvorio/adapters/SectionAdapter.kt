/*
 * Gives ItemAdapter the chapter row layout and holder, and maps its own setters onto ItemAdapter's
 * item and listener members.
 */
package com.welvorio.welvorio.adapters

import android.view.View
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.ItemAdapter
import com.welvorio.welvorio.models.Section
import com.welvorio.welvorio.ui.viewholders.SectionViewHolder

/**
 * Table-of-contents rows, one per section; a tap reports the section.
 */
class SectionAdapter(items: MutableList<Section>) : ItemAdapter<Section, SectionViewHolder>(items) {

    override fun getLayoutId(): Int = R.layout.book_detail_chapter_view

    override fun createViewHolder(view: View): SectionViewHolder = SectionViewHolder(view)

    fun updateSections(sections: List<Section>) = replaceItems(sections)

    fun setOnSectionClickListener(listener: (Section?) -> Unit) {
        onItemSelectedListener = listener
    }

    /**
     * Drops the click listener before clearing, so no tap reaches it afterward;
     * setOnSectionClickListener must be called again to reuse the adapter.
     */
    fun release() {
        onItemSelectedListener = null
        clearItems()
    }
}
