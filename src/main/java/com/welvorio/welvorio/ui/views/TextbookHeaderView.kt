/*
 * Builds a textbook header row with the cover image on the left and the title, the ISBN or a
 * verified-solutions badge, and a lock icon stacked to its right. The premium flag decides which
 * of the ISBN or the badge is placed, the cover width, the row height and whether the title may
 * wrap. The constructor creates and styles every child view, and onInitializeLayout attaches the
 * ContourLayout constraints, most of them measured from the cover's right edge. A tap on the lock
 * is passed to whichever ActionCallback is set at that moment.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import com.welvorio.welvorio.R
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.models.TextbookHeaderItem
import com.welvorio.welvorio.AppColors
import com.squareup.contour.ContourLayout
import com.squareup.picasso.Picasso

import java.util.Locale

@SuppressLint("ViewConstructor")
class TextbookHeaderView(context: Context, private val item: TextbookHeaderItem) : ContourLayout(context) {

    private val coverImage: ImageView
    private var margin = 5.dip
    private val titleView: TextView
    @SuppressLint("SetTextI18n")
    private val isbnView: TextView
    private val verifiedBadge: PremiumExpertView
    private val lockIcon: LockedSheeterView
    private var listener: ActionCallback? = null

    init {
        coverImage = ImageView(context)
        // Picasso fills the cover asynchronously and shows the default thumbnail both while
        // loading and if the load fails.
        val request = Picasso.get().load(item.coverImageUrl)
        request.placeholder(R.drawable.default_thumb)
        request.error(R.drawable.default_thumb)
        request.into(coverImage)
        coverImage.scaleType = ImageView.ScaleType.FIT_XY
        titleView = TextView(context).apply {
            setTextColor(AppColors.black)
            typeface = FontProvider.semiboldTypeface(context)
            isClickable = false
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            gravity = Gravity.FILL
            text = item.title.toUpperCase(Locale.US)
            // Only premium titles may wrap onto several lines; all others are cut to one line
            // ending in an ellipsis.
            if (!item.isPremium) {
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
        }

        isbnView = TextView(context).apply {
            setText("ISBN: ${item.isbn}")
            isClickable = false
            maxLines = 1
            setTextColor(AppColors.grey)
            typeface = FontProvider.getRegularTypeface(context)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }

        verifiedBadge = PremiumExpertView(context, item.nOfVerifiedSolutions)
        lockIcon = LockedSheeterView(context, item.isLocked)

        // The row is 170 dip tall for premium items, leaving room for the wrapped title and the 60
        // dip badge, and 100 dip otherwise.
        contourHeightOf {
            if (item.isPremium) 170.ydip else 100.ydip
        }
        // The listener is read at click time, so a callback set after construction still receives
        // taps.
        lockIcon.setOnClickListener {
            getListener()?.onAction()
        }
    }

    /**
     * For a premium title estimated at 3 lines the badge gap is 5 dip, and for 1 or 2 lines it is
     * 10 dip; non-premium items get 0.
     */
    private fun calcTitlePadding(): Int {
        val dp = when {
            item.isPremium && getTitleLineCount() > 2 -> 5
            item.isPremium && getTitleLineCount() <= 2 -> 10
            else -> 0
        }
        return dp.dip
    }

    // Estimated number of lines the title needs at its measured width.
    private fun getTitleLineCount(): Int {
        return Math.ceil(titleView.paint.measureText(titleView.text.toString()).toDouble() / titleView.measuredWidth).toInt()
    }

    private fun constrainCover() {
        // The cover takes a share of the parent width, for example 300 px of a 1000 px parent when
        // premium and 200 px otherwise.
        coverImage.applyLayout(
            leftTo { parent.left() }.widthOf { parent.width() * (if (item.isPremium) 30 else 20) / 100 },
            topTo { parent.top() }.bottomTo { parent.bottom() }
        )
    }


    private fun constrainIsbn() {
        if (!item.isPremium) {
            isbnView.applyLayout(
                leftTo { coverImage.right() + margin },
                topTo { titleView.bottom() }
            )
        }
    }

    private fun constrainSolutions() {
        if (item.isPremium) {
            verifiedBadge.applyLayout(
                leftTo { coverImage.right() + margin }.widthOf { parent.width() * 65 / 100 },
                topTo { titleView.bottom() + calcTitlePadding() }.heightOf { 60.ydip }
            )
        }
    }

    private fun constrainLock() {
        lockIcon.applyLayout(
            leftTo { coverImage.right() + margin },
            bottomTo { coverImage.bottom() }
        )
    }

    private fun constrainTitle() {
        titleView.applyLayout(
            leftTo { coverImage.right() + margin }.rightTo { parent.right() - margin },
            topTo { coverImage.top() }
        )
    }

    fun animateLock() {
        lockIcon.toggle()
    }

    fun getListener() = listener

    fun setListener(listener: ActionCallback?) {
        this.listener = listener
    }

    /**
     * The cover is constrained first because the title, ISBN, badge and lock all position
     * themselves from its edges.
     */
    override fun onInitializeLayout() {
        constrainCover()
        constrainTitle()
        constrainIsbn()
        constrainSolutions()
        constrainLock()
    }
}
