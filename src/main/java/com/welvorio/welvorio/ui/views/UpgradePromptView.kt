/*
 * Renders a transparent header bar that is a fixed 56 dp tall, with a white "Upgrade" title
 * centred in it. When showClose is true, a white X image button is also placed at the left edge.
 * The button has a fixed 56 dp width and spans the bar's full height, so it is square. Callers
 * reach the button through the public backButton field and attach their own click handling. The
 * title is centred on the whole bar, not on the space left after the button, so showing or hiding
 * the button never shifts the title.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageButton
import android.widget.TextView
import com.welvorio.welvorio.R
import com.squareup.contour.ContourLayout
import com.squareup.contour.LayoutContainer
import com.squareup.contour.XInt
import com.squareup.contour.YInt

@SuppressLint("ViewConstructor")
class UpgradePromptView(
    context: Context,
    private val showClose: Boolean
): ContourLayout(context) {

    /**
     * The button is public so callers can set its click listener. Clearing the background removes
     * the default button backdrop and leaves only the white-tinted icon.
     */
    var backButton = ImageButton(context).apply {
        setImageResource(R.drawable.x_close_button)
        setColorFilter(Color.WHITE)
        background = null
    }

    @SuppressLint("SetTextI18n")
    private var upgradeLabel = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTypeface(null, Typeface.NORMAL)
        // Sp, so the title scales with the user's font size.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
        gravity = Gravity.CENTER
        text = "Upgrade"
    }

    init {
        contourHeightOf {
            // The height is fixed here, unlike the other views in this package, which derive their
            // height from their text.
            56.ydip
        }
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun layoutCloseButton() {
        // When showClose is false, applyLayout is never called for backButton.
        if (showClose) {
            backButton.applyLayout(
                leftTo(ParentStartConstraint).widthOf { 56.xdip },

                topTo(ParentTopConstraint).bottomTo { parent.bottom() }

            )
        }
    }

    private fun layoutUpgradeLabel() {
        // The title ignores the close button's space because it is centred on the parent.
        upgradeLabel.applyLayout(centerHorizontallyTo(ParentCenterXConstraint), centerVerticallyTo(ParentCenterYConstraint))
    }

    override fun onInitializeLayout() {
        layoutCloseButton()
        layoutUpgradeLabel()
    }

    private object ParentCenterYConstraint : (LayoutContainer) -> YInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.centerY()
    }

    /**
     * Not interchangeable with ParentTopConstraint: this one yields XInt from parent.centerX(), while
     * ParentTopConstraint yields YInt from parent.top().
     */
    private object ParentCenterXConstraint : (LayoutContainer) -> XInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.centerX()
    }

    private object ParentStartConstraint : (LayoutContainer) -> XInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.left()
    }

    private object ParentTopConstraint : (LayoutContainer) -> YInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.top()
    }
}
