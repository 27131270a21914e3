/*
 * Fills a recycled list row from an Exercise. bind first clears the image and text left by an
 * earlier item. It then sets the name and the answer count with its colours, and then either a
 * LaTeX image or the top solution's trimmed text. The count is set before the text branch, so a
 * non-empty top-solution text replaces the "No answers yet" placeholder, while a LaTeX row keeps
 * it.
 */
package com.welvorio.welvorio.ui.viewholders

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.libs.TextImageView
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.Exercise
import com.squareup.picasso.Picasso

class ExerciseViewHolder(view: View) : BaseViewHolder<Exercise>(view) {

    @BindView(R.id.exercise_cell_view_nameTextView) lateinit var nameTextView: TextView
    @BindView(R.id.exercise_cell_view_textContentsTextView) lateinit var textContentsTextView: TextView
    @BindView(R.id.exercise_cell_view_latexImageView) lateinit var laTexImageView: TextImageView
    @BindView(R.id.exercise_cell_view_statusView) lateinit var statusBar: View
    @BindView(R.id.exercise_cell_view_nOfAnswerTextView) lateinit var answerCountTextView: TextView

    /**
     * Both colours are parsed again on each read. A count above zero uses the first colour, and
     * zero or less uses the second.
     */
    private val answersColor: Int
        get() = Color.parseColor("#FA8072")
    private val noAnswersColor: Int
        get() = Color.parseColor("#DDDDDD")

    init {
        ButterKnife.bind(this, view)
    }

    @SuppressLint("SetTextI18n")
    private fun updateAnswerCount(count: Int) {
        // For example, a count of 3 shows "3 answ" in the answer colour, while a null count
        // arrives as 0 and shows " - " with the placeholder text.
        if (0 < count) {
            statusBar.setBackgroundColor(answersColor)
            answerCountTextView.setTextColor(answersColor)
            answerCountTextView.text = "$count answ"
            answerCountTextView.textSize = 12f
        } else {
            statusBar.setBackgroundColor(noAnswersColor)
            answerCountTextView.setTextColor(noAnswersColor)
            answerCountTextView.text = " - "
            textContentsTextView.text = "No answers yet"
        }
    }

    private fun resetViews() {
        // Cancelling the pending load stops an image requested for the row's previous item from
        // landing in it after the new item is bound.
        Picasso.get().cancelRequest(laTexImageView)
        laTexImageView.setImageDrawable(null)
        textContentsTextView.text = null

    }

    override fun bind(item: Exercise) {
        resetViews()

        nameTextView.text = item.name
        updateAnswerCount(item.numberOfSolutions ?: 0)

        if (item.shouldDisplayTopSolutionLaTeX()) {
            // Prefers the large image URL; the height comes from the field of the image chosen.
            val url = item.topSolutionImageLargeURL ?: item.topSolutionImageURL
            val height = if (item.topSolutionImageLargeURL != null) item.topSolutionImageLargeHeight else item.topSolutionImageHeight

            // An image loads only when there is both a non-empty URL and a height. A large URL
            // that is an empty string still wins over the small one, so nothing loads.
            val emptyUrl = url.isNullOrEmpty()
            val emptyHeight = height == null
            if (!emptyUrl && !emptyHeight) {
                laTexImageView.loadImage(url, height)
            }
        } else {
            if (!item.topSolutionTextContents.isNullOrEmpty()) {
                item.topSolutionTextContents?.let {
                    textContentsTextView.text = it.trim()
                }
            }
        }

        super.bind(item)
    }
}
