/*
 * A fixed-height promo row built on ContourLayout, with a rounded card holding a remote thumbnail
 * on the left and a bold title above a description to its right. Picasso fills the thumbnail from
 * the given URL at construction. The constrain helpers, run from onInitializeLayout, chain
 * positions: the card takes its bounds from the parent, the text views read the card's edges, and
 * the description also reads the title's bottom.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.welvorio.welvorio.R
import com.welvorio.welvorio.AppColors
import com.welvorio.welvorio.FontProvider
import com.squareup.contour.ContourLayout
import com.squareup.picasso.Picasso

import java.util.Locale

@SuppressLint("ViewConstructor")
class OneSheeterPromoView(context: Context, url: String) : ContourLayout(context) {

    /**
     * Inset on every outer edge and the gap between the card and the text; it is assigned in init,
     * before any layout lambda reads it.
     */
    private var margin: Int
    private var titleView = TextView(context)
    private var descriptionView = TextView(context)
    private var cardView = CardView(context)
    private val imageView = ImageView(context)

    init {

        margin = 10.dip

        // The placeholder shows while loading, and the same drawable stays if the request fails.
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.default_thumb)
                .error(R.drawable.default_thumb)
                .into(imageView)

        cardView.apply {
            addView(imageView)
            radius = 6f
        }
        titleView.apply {
            text = "GET ONE-SHEETER".toUpperCase(Locale.US)
            typeface = FontProvider.getCondensedBoldTypeface(context)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
            setTextColor(AppColors.black)
            gravity = Gravity.TOP
        }
        descriptionView.apply {
            text = "Get it done faster — all your solutions on one page, no ads, and printer friendly."
            typeface = FontProvider.getRegularTypeface(context)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(AppColors.grey)
            gravity = Gravity.CENTER_VERTICAL
        }

        // Fixed height for the whole promo
        contourHeightOf { 110.ydip }
    }

    // Card sits at the left edge and takes 20% of the parent's width
    private fun constrainCard() {
        // At density 1 with a 400 px wide, 110 px tall parent, the card spans x 10 to 90 and y 10
        // to 100; the integer math truncates, so a 399 px parent gives a 79 px card.
        cardView.applyLayout(
                leftTo { parent.left() + margin }.widthOf { (parent.width() * 20) / 100 },
                topTo { parent.top() + margin }.bottomTo { parent.bottom() - margin }
        )
    }

    // Title starts right of the card and is pinned to the card's top
    private fun constrainTitle() {
        titleView.applyLayout(
                leftTo { cardView.right() + margin }.rightTo { parent.right() - margin },
                topTo { cardView.top() }
        )
    }

    // Description fills the space between the title and the card's bottom
    private fun constrainDescription() {
        // The description's height is what remains of the card's height below the title, so a
        // longer title leaves less room for it.
        descriptionView.applyLayout(
                leftTo { cardView.right() + margin }.rightTo { parent.right() - margin },
                topTo { titleView.bottom() }.bottomTo { cardView.bottom() }
        )
    }

    /**
     * Contour calls this to attach layouts; the text views' lambdas refer to the card and the
     * title, so all three views are given layouts here.
     */
    override fun onInitializeLayout() {
        constrainCard()
        constrainTitle()
        constrainDescription()
    }
}
