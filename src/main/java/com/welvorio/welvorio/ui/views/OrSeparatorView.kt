/*
 * Draws a horizontal divider: a bold white "or" label sits at the centre of the view, with a white
 * bar on each side that runs from the view's edge to 40 px short of the label. The view's height
 * comes from the label's preferred height. Each bar's inner end and vertical centre are read from
 * the label's position, so moving or resizing the label moves both bars with it.
 */
package com.welvorio.welvorio.ui.views

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.squareup.contour.ContourLayout
import com.squareup.contour.LayoutContainer
import com.squareup.contour.XInt
import com.squareup.contour.YInt

class OrSeparatorView(context: Activity) : ContourLayout(context) {

    private var leftLine = View(context).apply {
        setBackgroundColor(Color.WHITE)
    }

    private var rightLine = View(context).apply {
        setBackgroundColor(Color.WHITE)
    }

    private var orLabel = TextView(context).apply {
        text = "or"
        setTextColor(Color.WHITE)
        setTypeface(null, Typeface.BOLD)
        // Sp, so the label follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        gravity = Gravity.CENTER
        maxLines = 1
    }

    init {
        // The 10 is plain pixels, not converted with dip. For example, a 40 px label gives a 50 px
        // view, which leaves 5 px above and below the centred label.
        contourHeightOf { orLabel.preferredHeight() + 10 }
    }

    private fun layoutOrLabel() {
        // The label is centred on both axes of the parent, and both bars are positioned from its
        // edges and centre.
        orLabel.applyLayout(centerHorizontallyTo(ParentCenterXConstraint), centerVerticallyTo(ParentCenterYConstraint))
    }

    private fun layoutRightLine() {
        rightLine.applyLayout(

                // Starts 40 past the label and runs to the parent's edge
                leftTo { orLabel.right() + 40 }.rightTo { parent.right() },

                centerVerticallyTo { orLabel.centerY() }.heightOf { Constants.lineHeight }
        )
    }

    private fun layoutLeftLine() {
        leftLine.applyLayout(

                // Runs from the parent's edge to 40 before the label
                leftTo(ParentStartConstraint).rightTo { orLabel.left() - 40 },

                centerVerticallyTo { orLabel.centerY() }.heightOf { Constants.lineHeight }
        )
    }

    override fun onInitializeLayout() {
        layoutOrLabel()
        layoutLeftLine()
        layoutRightLine()
    }

    private object Constants {
        /**
         * The bar thickness is 8 raw pixels, with no density scaling, so it looks thinner on
         * denser screens.
         */
        val lineHeight = YInt(8)
    }

    /**
     * This is a named function object that returns the parent's left edge, and it can be passed
     * wherever Contour expects an X constraint lambda.
     */
    private object ParentStartConstraint : (LayoutContainer) -> XInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.left()
    }

    private object ParentCenterXConstraint : (LayoutContainer) -> XInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.centerX()
    }

    private object ParentCenterYConstraint : (LayoutContainer) -> YInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.centerY()
    }
}
