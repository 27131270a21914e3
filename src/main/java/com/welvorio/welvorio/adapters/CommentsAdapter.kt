/*
 * Gives ItemAdapter the comment cell layout and view holder; clear delegates to clearItems.
 */
package com.welvorio.welvorio.adapters

import android.view.View
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.adapter.ItemAdapter
import com.welvorio.welvorio.models.Comment
import com.welvorio.welvorio.ui.viewholders.CommentsViewHolder

/**
 * Read-only comment rows; a recycled row is cleared before it is bound again.
 */
class CommentsAdapter(items: MutableList<Comment>) : ItemAdapter<Comment, CommentsViewHolder>(items) {

    override fun getLayoutId(): Int = R.layout.comment_cell_view

    override fun createViewHolder(view: View): CommentsViewHolder = CommentsViewHolder(view)

    fun clear() = clearItems()

    override fun onViewRecycled(holder: CommentsViewHolder) {
        // Clears the holder before super, so a reused row keeps none of the old comment's content.
        holder.clearViews()
        super.onViewRecycled(holder)
    }
}
