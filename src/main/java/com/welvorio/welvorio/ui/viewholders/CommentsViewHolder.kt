/*
 * Fills a comment row from a Comment. The author's name and profile picture come from item.user,
 * and the date is uppercased. The text goes to a MathJaxView when isLatex reports LaTeX, or to a
 * plain TextView otherwise, with the other view hidden. clearViews empties the fields and makes
 * both text views visible again.
 */
package com.welvorio.welvorio.ui.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.isLatex
import com.welvorio.welvorio.json.isValidUrl
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.Comment
import com.welvorio.welvorio.ui.views.MathJaxView
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

class CommentsViewHolder(private val view: View) : BaseViewHolder<Comment>(view) {

    @BindView(R.id.profileImageView)
    lateinit var profileImageView: ImageView

    @BindView(R.id.displayName_textView)
    lateinit var displayNameTextView: TextView

    @BindView(R.id.writeDateTextView)
    lateinit var writeDateTextView: TextView

    @BindView(R.id.commentTextView)
    lateinit var commentTextView: TextView

    @BindView(R.id.mathJaxView)
    lateinit var mathJaxView: MathJaxView

    init {
        ButterKnife.bind(this, view)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(item: Comment) {
        // Loading starts from the default picture; a valid profilePicture URL replaces it, so an
        // invalid or missing URL keeps the default.
        var requestCreator: RequestCreator? = Picasso.get().load(R.drawable.default_profile_pic)

        // displayName wins over username, so a null displayName with username ann shows ANN. With
        // a null user, neither the name nor the picture is set.
        item.user?.let { user ->
            displayNameTextView.text = (user.displayName ?: user.username)?.toUpperCase()
            user.profilePicture?.let {
                if (it.isValidUrl()) {
                    requestCreator = Picasso.get().load(it)
                }
            }
            requestCreator?.let {
                // fit scales the image to the ImageView's measured size.
                it.fit()
                requestCreator?.into(profileImageView)
            }
        }
        writeDateTextView.text = item.writeDate?.toUpperCase()

        val comment = item.comment
        // A null comment goes to the else branch, which leaves commentTextView visible and empty.
        if (comment != null && comment.isLatex()) {
            commentTextView.visibility = View.GONE
            mathJaxView.visibility = View.VISIBLE
            mathJaxView.loadLatex(comment)
        } else {
            mathJaxView.visibility = View.GONE
            commentTextView.visibility = View.VISIBLE
            commentTextView.text = comment
        }

        super.bind(item)
    }

    fun clearViews() {
        profileImageView.setImageDrawable(null)
        displayNameTextView.text = null

        writeDateTextView.text = null

        commentTextView.text = null
        commentTextView.visibility = View.VISIBLE

        mathJaxView.visibility = View.VISIBLE
    }
}
