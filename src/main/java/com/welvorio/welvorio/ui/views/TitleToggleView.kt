/*
 * Builds a tappable orange button with rounded corners and one centred, bold white title. A click
 * anywhere on the view runs onToggle if it has been set. The height follows the title's preferred
 * height plus 20 dip of padding, so a bigger title from setTitleStyle makes a taller button.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.PaintDrawable
import android.util.TypedValue
import android.widget.TextView
import com.welvorio.welvorio.AppColors
import com.squareup.contour.ContourLayout
import com.squareup.contour.LayoutContainer
import com.squareup.contour.XInt
import com.squareup.contour.YInt
import java.util.Locale

@SuppressLint("ViewConstructor")
class TitleToggleView(context: Activity) : ContourLayout(context) {

    private val titleView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTypeface(null, Typeface.BOLD)
        // Dip, so unlike sp text this ignores the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        maxLines = 1
    }

    fun setTitle(value: String) {
        // The US locale keeps the uppercasing the same on every device, whatever the device
        // language is.
        titleView.text = value.toUpperCase(Locale.US)
    }

    /**
     * This is read on each click, so it can be set or replaced at any time after construction.
     * While it is null, taps do nothing.
     */
    var onToggle: (() -> Unit)? = null

    /**
     * Size is in dp, the same unit as the initial setup.
     */
    fun setTitleStyle(typeface: Typeface?, size: Float) {
        // A null typeface makes the TextView fall back to the default typeface, which also drops
        // the bold style set at construction.
        titleView.typeface = typeface
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }

    init {
        // For example, a 50 px title on a device where 20.dip is 40 px gives a 90 px button.
        contourHeightOf { titleView.preferredHeight() + 20.dip }

        val background = PaintDrawable(AppColors.orange).apply {
            setCornerRadius(Constants.buttonRadius.toFloat())
        }

        setBackground(background)

        setOnClickListener {
            onToggle?.invoke()
        }
    }

    override fun onInitializeLayout() {
        titleView.applyLayout(centerHorizontallyTo(ParentCenterXConstraint), centerVerticallyTo(ParentCenterYConstraint))
    }

    private object Constants {
        /**
         * This is in raw pixels and is converted to a float for PaintDrawable, so the corner looks
         * smaller on dense screens.
         */
        const val buttonRadius = 12
    }

    private object ParentCenterYConstraint : (LayoutContainer) -> YInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.centerY()
    }

    private object ParentCenterXConstraint : (LayoutContainer) -> XInt {
        override fun invoke(v: LayoutContainer) = calculate(v)

        fun calculate(v: LayoutContainer) = v.parent.centerX()
    }
}
