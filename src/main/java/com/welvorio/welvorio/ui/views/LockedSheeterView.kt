/*
 * Draws a rounded white pill that offers a locked one-sheeter, with two layouts chosen by the
 * expanded flag. When expanded, a 40-dip lock icon sits at the left edge and the label fills the
 * space to its right. When collapsed, the icon is removed from layout and the label is centered.
 * The flag also sets the width, 170 or 120 dip, so toggle() changes both the size rule and where
 * the children go.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.R
import com.squareup.contour.ContourLayout

@SuppressLint("ViewConstructor")
class LockedSheeterView(context: Context, private var expanded: Boolean) : ContourLayout(context) {

    /**
     * ImageButton is clickable by default, so this turns that off. The null background leaves only
     * the drawable showing.
     */
    private val lockIcon = ImageButton(context).apply {
        setImageResource(R.drawable.ic_lock)
        background = null
        scaleType = ImageView.ScaleType.FIT_XY
        isClickable = false
    }

    @SuppressLint("SetTextI18n")
    private val sheeterLabel = TextView(context).apply {
        setTextColor(Color.BLACK)
        typeface = FontProvider.getCondensedBoldTypeface(context)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        isClickable = false
        text = "GET ONE-SHEETER"
        gravity = Gravity.START
    }

    init {
        // The lambda reads the current expanded property rather than the constructor argument, so
        // a later toggle() changes the width it returns.
        contourWidthOf {
            if (expanded) 170.xdip else 120.xdip
        }
        contourHeightOf {
            45.ydip
        }

        background = GradientDrawable().apply {
            // The corner radius and stroke width are raw pixels, not dip like the sizes above.
            cornerRadius = 12f
            setColor(Color.WHITE)
            setStroke(3, Color.LTGRAY)
        }
    }

    override fun onInitializeLayout() {
        if (expanded) {
            lockIcon.visibility = View.VISIBLE
            lockIcon.applyLayout(
                leftTo { parent.left() }.widthOf { 40.xdip },
                centerVerticallyTo { parent.centerY() }.heightOf { 40.ydip }
            )
        } else {
            // With GONE the icon takes no space, and the collapsed label layout does not refer to
            // it.
            lockIcon.visibility = View.GONE
        }

        if (expanded) {
            // The label spans from the icon's right edge to the parent's right edge and shares the
            // icon's vertical center, which is also the parent's center.
            sheeterLabel.applyLayout(
                leftTo { lockIcon.right() }.rightTo { parent.right() },
                centerVerticallyTo { lockIcon.centerY() }
            )
        } else {
            sheeterLabel.applyLayout(
                centerHorizontallyTo { parent.centerX() },
                centerVerticallyTo { parent.centerY() }
            )
        }
    }

    /**
     * Flips the state and reruns onInitializeLayout() so the icon and label are set up again for the new state.
     */
    fun toggle() {
        expanded = !expanded
        onInitializeLayout()
    }
}
