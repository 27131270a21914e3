/*
 * Binds one exercise solution into a list row. The row has a header with the author's picture,
 * name, rating and comment count, a nested RecyclerView of steps fed by ExerciseStepAdapter, and a
 * result shown as text or as a zoomable image. The holder keeps the bound Solution and an optional
 * PositionListener, and taps on the rating and comment boxes report the row's adapter position to
 * that listener. bind fills the header, the step list and the result in that order. reset clears
 * the result views and the step adapter.
 */
package com.welvorio.welvorio.ui.viewholders

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.welvorio.welvorio.R
import com.welvorio.welvorio.adapters.ExerciseStepAdapter
import com.welvorio.welvorio.json.dpToPx
import com.welvorio.welvorio.json.isValidUrl
import com.welvorio.welvorio.json.setMargin
import com.welvorio.welvorio.libs.TextImageView
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.Solution
import com.welvorio.welvorio.models.User
import com.welvorio.welvorio.ui.activities.PinchToZoomActivity
import com.welvorio.welvorio.ui.views.DisplayBox
import com.squareup.picasso.Picasso

class ExerciseSolutionViewHolder(view: View) : BaseViewHolder<Solution>(view) {

    companion object Factory {
        /**
         * attachToRoot is false because the RecyclerView adds the row itself.
         */
        fun create(parent: ViewGroup): ExerciseSolutionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.exercise_solution_cell, parent, false)
            return ExerciseSolutionViewHolder(view)
        }
    }

    @BindView(R.id.header_imageView)
    lateinit var headerImageView: ImageView

    @BindView(R.id.result_textView)
    lateinit var resultTextView: TextView

    @BindView(R.id.result_ImageView)
    lateinit var resultImageView: TextImageView

    @BindView(R.id.ratingBoxId)
    lateinit var ratingBox: DisplayBox

    @BindView(R.id.commentBoxId)
    lateinit var commentBox: DisplayBox

    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.displayName_textView)
    lateinit var headerDisplayNameTextView: TextView

    private var rootView = view

    /**
     * Set through setListener; while it is null, taps on the rating and comment boxes do nothing.
     */
    private var listener: PositionListener? = null
    private var solution: Solution? = null
    /**
     * One adapter lasts for the holder's lifetime. Its rows change through addCells and
     * clearCells, and the adapter itself is never replaced.
     */
    private val adapter =
        ExerciseStepAdapter(
            mutableListOf(),
        )

    init {
        // ButterKnife.bind must come first, because recyclerView is a lateinit bound field that
        // the following lines use.
        ButterKnife.bind(this, rootView)
        val linearLayoutManager = LinearLayoutManager(rootView.context)
        // The divider takes its direction from the layout manager's default vertical orientation.
        val dividerDecoration = DividerItemDecoration(
            recyclerView.context, linearLayoutManager.orientation
        )
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(dividerDecoration)
        recyclerView.adapter = adapter
        // Set to false because the nested list's content changes with every solution that is
        // bound.
        recyclerView.setHasFixedSize(false)
    }

    /**
     * Non-empty resultTextContents goes into resultTextView. Otherwise the text view is hidden,
     * and the image is chosen with a large-then-regular fallback. For example, a
     * resultImageLargeHeight of 0 switches to resultImageURL and resultImageHeight, and the image
     * view is hidden if that pair still has no valid URL or positive height.
     */
    private fun bindResult(solution: Solution) {
        if ((solution.resultTextContents ?: "").isNotEmpty()) {
            resultTextView.text = solution.resultTextContents
        } else {
            resultTextView.visibility = View.GONE

            var url = solution.resultImageLargeURL ?: ""
            var height = solution.resultImageLargeHeight ?: 0

            if (url.isEmpty() || height <= 0) {
                url = solution.resultImageURL ?: ""
                height = solution.resultImageHeight ?: 0
            }

            if (url.isValidUrl() && height > 0) {
                resultImageView.loadImage(url, height)
                resultImageView.isClickable = true
            } else {
                resultImageView.visibility = View.GONE
            }
        }
    }

    private fun bindHeader(user: User, rating: Double?, comments: Int?) {
        // The name falls back from displayName to username to an empty string, and it is
        // upper-cased with the default locale.
        val displayName = (user.displayName ?: user.username ?: "").toUpperCase()

        var picture = user.profilePicture ?: ""
        // An invalid or empty picture URL loads the bundled default picture instead. The
        // placeholder covers the wait, and default_thumb appears if the load fails.
        val request = if (picture.isValidUrl()) {
            Picasso.get().load(picture)
        } else {
            Picasso.get().load(R.drawable.default_profile_pic)
        }

        request?.placeholder(R.drawable.default_profile_pic)
            ?.fit()?.centerCrop()
            ?.error(R.drawable.default_thumb)
            ?.into(headerImageView)
        headerDisplayNameTextView.text = displayName
        ratingBox.setImageView(R.drawable.star)

        // A null rating shows "0". Any other rating gets one decimal place in the default locale,
        // so 4.0 becomes "4.0".
        val ratingRep = if (rating != null) "%.1f".format(rating) else "0"
        ratingBox.setText(ratingRep)
        // Gives the comment icon a top margin of 2 dp, converted to pixels by dpToPx.
        commentBox.imgView.setMargin(top = 2.dpToPx())
        commentBox.setImageView(R.drawable.comment)
        commentBox.setText(comments?.toString())
    }

    /**
     * A null user skips bindHeader and null cells skip addCells, so in those cases the header and
     * the step list keep their current content.
     */
    override fun bind(item: Solution) {
        solution = item

        item.user?.let {
            bindHeader(it, item.rating, item.nOfComments)
        }

        item.cells?.let {
            adapter.addCells(it)
        }

        bindResult(item)

        super.bind(item)
    }

    /**
     * Re-shows both result views because bindResult only ever hides them. It also empties the step
     * adapter, so the next bind's addCells starts from a cleared list.
     */
    fun reset() {
        Picasso.get().cancelRequest(resultImageView)
        resultImageView.isClickable = false
        resultImageView.setImageDrawable(null)
        resultTextView.text = null
        resultImageView.visibility = View.VISIBLE
        resultTextView.visibility = View.VISIBLE
        adapter.clearCells()
    }

    fun setListener(listener: PositionListener?) {
        this.listener = listener
    }

    @OnClick(R.id.ratingBoxId)
    internal fun onClickRatingBox() {
        // adapterPosition is read at tap time, so the listener gets the row's current position.
        // RecyclerView reports NO_POSITION for it during some layout changes.
        listener?.onRatingSelected(adapterPosition)
    }

    @OnClick(R.id.commentBoxId)
    internal fun onClickCommentBox() {
        listener?.onCommentsSelected(adapterPosition)
    }

    @OnClick(R.id.result_ImageView)
    internal fun onClickResultImageView() {
        // Builds the same fade transition and URL extra as the step rows' image taps, and does
        // nothing when the view holds no url.
        resultImageView.url?.let {
            val animBundle = ActivityOptionsCompat.makeCustomAnimation(
                resultImageView.context, android.R.anim.fade_in,
                android.R.anim.fade_out
            ).toBundle()
            val i = Intent(resultImageView.context, PinchToZoomActivity::class.java)
            i.putExtra("com.welvorio.welvorio.solution.image.url.to.pinch.into", it)
            ContextCompat.startActivity(resultImageView.context, i, animBundle)
        }
    }
}
