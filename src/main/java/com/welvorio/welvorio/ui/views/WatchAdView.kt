/*
 * Stacks an OrSeparatorView across the top and a full-width orange button titled "Watch an Ad" 10
 * dp below it. Callers get the button through getButton so they can assign its onToggle.
 */
package com.welvorio.welvorio.ui.views

import android.app.Activity
import com.squareup.contour.ContourLayout
import com.squareup.contour.LayoutContainer
import com.squareup.contour.XInt
import com.squareup.contour.YInt

class WatchAdView(context: Activity) : ContourLayout(context) {

    private var separator = OrSeparatorView(context)

    private val watchButton = TitleToggleView(context).apply {
        setTitle("Watch an Ad")
    }

    /**
     * This returns the same instance that is laid out here, so changes made by callers show up on
     * screen.
     */
    fun getButton() = watchButton

    private fun layoutSeparator() {
        separator.applyLayout(

                leftTo(ParentStartConstraint).rightTo { parent.right() },

                topTo(ParentTopConstraint))
    }

    private fun layoutWatchButton() {
        watchButton.applyLayout(

                leftTo(ParentStartConstraint).rightTo { parent.right() },

                // Placed below the separator
                topTo { separator.bottom() + 10.dip }.heightOf { 55.ydip }
        )
    }

    private object ParentStartConstraint : (LayoutContainer) -> XInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.left()
    }
    private object ParentTopConstraint : (LayoutContainer) -> YInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.top()
    }

    /**
     * The separator goes first because the button's constraint reads separator.bottom().
     */
    override fun onInitializeLayout() {
        layoutSeparator()
        layoutWatchButton()
    }
}
