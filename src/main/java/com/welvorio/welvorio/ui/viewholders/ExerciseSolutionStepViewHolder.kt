/*
 * Binds one solution step into a list row: either text or the latexImageView image, an optional
 * alternative image, and a step number label. bind runs four helpers, and each one either fills
 * its view or hides it. reset cancels pending Picasso loads, clears the content and makes every
 * view visible again. Tapping either image opens PinchToZoomActivity with that image's URL and a
 * fade transition.
 */
package com.welvorio.welvorio.ui.viewholders

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.isValidUrl
import com.welvorio.welvorio.libs.TextImageView
import com.welvorio.welvorio.libs.adapter.BaseViewHolder
import com.welvorio.welvorio.models.ExerciseCell
import com.welvorio.welvorio.ui.activities.PinchToZoomActivity
import com.squareup.picasso.Picasso

class ExerciseSolutionStepViewHolder(view: View): BaseViewHolder<ExerciseCell>(view) {

    companion object Factory {
        /**
         * Inflates with attachToRoot false because the RecyclerView attaches the row itself;
         * attaching here as well would add the view twice.
         */
        fun create(parent: ViewGroup): ExerciseSolutionStepViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.exercise_solution_step_cell, parent, false)
            return ExerciseSolutionStepViewHolder(view)
        }
    }

    private var rootView = view

    @BindView(R.id.latexImageView)
    lateinit var latexImageView: TextImageView

    @BindView(R.id.altImageView)
    lateinit var altImageView: TextImageView

    @BindView(R.id.textView)
    lateinit var textView: TextView

    @BindView(R.id.stepTextView)
    lateinit var stepTextView: TextView

    init {
        // This must run before any bound field is read, because each lateinit view throws on
        // access until ButterKnife assigns it.
        ButterKnife.bind(this, rootView)
    }



    /**
     * Uses the platform's built-in fade in and fade out animations; both image click handlers
     * share it.
     */
    private fun makeFadeAnimationBundle(context: Context): Bundle? {
        return ActivityOptionsCompat.makeCustomAnimation(context, android.R.anim.fade_in,
                android.R.anim.fade_out).toBundle()
    }

    /**
     * Text takes priority: a non-empty textContents hides this image even when URLs exist.
     * Otherwise the large image is tried first, and the regular one is used when the large URL is
     * empty or its height is not positive. For example, an empty imageLargeUrl with a valid
     * imageUrl and an imageHeight of 120 loads imageUrl at 120.
     */
    private fun bindLatexImage(cell: ExerciseCell) {
        if ((cell.textContents ?: "").isNotEmpty()) {
            latexImageView.visibility = View.GONE
        } else {
            var url = cell.imageLargeUrl ?: ""
            var height = cell.imageLargeHeight ?: 0
            if (url.isEmpty() || height <= 0) {
                url = cell.imageUrl ?: ""
                height = cell.imageHeight ?: 0
            }

            if (url.isValidUrl() && height > 0) {
                latexImageView.loadImage(url, height)
                // The view becomes clickable only once a load has started, and reset clears this
                // flag again.
                latexImageView.isClickable = true
            } else {
                latexImageView.visibility = View.GONE
            }
        }
    }

    private fun bindStepNumber(cell: ExerciseCell) {
        // A null y defaults to 2, so the label shows 1; a y of 5 shows 4. Any x other than 1 hides
        // the label.
        val stepNumber = cell.y ?: 2

        when (cell.x) {
            1 -> stepTextView.text = (stepNumber - 1).toString()
            else -> stepTextView.visibility = View.GONE
        }
    }

    private fun bindAltImage(cell: ExerciseCell) {
        var url = cell.altImageUrl ?: ""
        var height = cell.altImageHeight ?: 0

        if (url.isValidUrl() && height > 0) {
            altImageView.loadImage(url, height)
            altImageView.isClickable = true
        } else {
            altImageView.visibility = View.GONE
        }
    }

    private fun bindText(cell: ExerciseCell) {
        val text = cell.textContents ?: ""
        if (text.isNotEmpty()) {
            textView.text = text
        } else {
            textView.visibility = View.GONE
        }
    }

    /**
     * None of the helpers makes a view visible again, so a recycled holder needs reset before its
     * next bind. Otherwise views hidden for an earlier item stay hidden.
     */
    override fun bind(item: ExerciseCell) {
        bindLatexImage(item)
        bindText(item)
        bindAltImage(item)
        bindStepNumber(item)
        super.bind(item)
    }

    fun reset() {
        // Cancelling first keeps a late image from the previous item from landing in this row
        // after it is rebound.
        Picasso.get().cancelRequest(latexImageView)
        Picasso.get().cancelRequest(altImageView)
        latexImageView.isClickable = false
        altImageView.isClickable = false
        latexImageView.setImageDrawable(null)
        altImageView.setImageDrawable(null)
        textView.text = null
        stepTextView.text = null
        latexImageView.visibility = View.VISIBLE
        altImageView.visibility = View.VISIBLE
        textView.visibility = View.VISIBLE
        stepTextView.visibility = View.VISIBLE
    }

    private fun startPinchToZoom(context: Context, animBundle: Bundle?, url: String) {
        val i = Intent(context, PinchToZoomActivity::class.java)
        // The image URL is passed as a string extra under this key.
        i.putExtra("com.welvorio.welvorio.solution.image.url.to.pinch.into", url)
        ContextCompat.startActivity(context, i, animBundle)
    }

    @OnClick(R.id.latexImageView)
    internal fun onClickLatexImageView() {
        // Does nothing when the view holds no url, so a tap before any load starts is ignored.
        latexImageView.url?.let {
            val bundle = makeFadeAnimationBundle(latexImageView.context)
            startPinchToZoom(latexImageView.context, bundle, it)
        }
    }

    @OnClick(R.id.altImageView)
    internal fun onClickAltImageView() {
        altImageView.url?.let {
            val bundle = makeFadeAnimationBundle(altImageView.context)
            startPinchToZoom(altImageView.context, bundle, it)
        }
    }
}
