/*
 * Shows a two-column badge, with "Premium content" above a pill icon on the left and "Expert
 * verified" above a formatted count on the right. Each header takes half the width and the top 30%
 * of the height. Each lower item starts 2 dip below its header. The count is formatted once, when
 * the view is built, and nothing here changes it later. The view sets no size of its own, so its
 * size comes from its parent.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.R
import com.squareup.contour.ContourLayout
import java.text.NumberFormat
import java.util.Locale

@SuppressLint("ViewConstructor")
class PremiumExpertView(context: Context, count: Int) : ContourLayout(context) {

    @SuppressLint("SetTextI18n")
    private val premiumLabel = TextView(context).apply {
        maxLines = 1
        setTextColor(Color.BLACK)
        setTypeface(null, Typeface.NORMAL)
        isClickable = false
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        text = "Premium content"
        gravity = Gravity.CENTER_VERTICAL
    }

    @SuppressLint("SetTextI18n")
    private val expertLabel = TextView(context).apply {
        maxLines = 1
        setTextColor(Color.BLACK)
        setTypeface(null, Typeface.NORMAL)
        isClickable = false
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        text = "Expert verified"
        gravity = Gravity.CENTER
    }

    private val pillIcon = AppCompatImageView(context).apply {
        setImageResource(R.drawable.ic_college_pill)
        scaleType = ImageView.ScaleType.FIT_XY
        background = null
        isClickable = false
    }

    @SuppressLint("SetTextI18n")
    private val countLabel = TextView(context).apply {
        maxLines = 1
        isClickable = false
        setTextColor(Color.BLACK)
        typeface = FontProvider.semiboldTypeface(context)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // US grouping always uses commas, whatever the device locale. For example, 1234567 becomes
        // "1,234,567".
        text = NumberFormat.getNumberInstance(Locale.US).format(count)
        gravity = Gravity.CENTER
    }

    override fun onInitializeLayout() {
        // The height uses integer math, so a 150-pixel-tall parent gives a 45-pixel header row.
        premiumLabel.applyLayout(
            leftTo { parent.left() }.widthOf { parent.width() / 2 },
            topTo { parent.top() }.heightOf { parent.height() * 30 / 100 }
        )

        // This label fills from the premium label's right edge to the parent's right edge. On an
        // odd width it gets the extra pixel, so 301 pixels splits into 150 and 151.
        expertLabel.applyLayout(
            leftTo { premiumLabel.right() }.rightTo { parent.right() },
            topTo { parent.top() }.heightOf { parent.height() * 30 / 100 }
        )

        pillIcon.applyLayout(
            centerHorizontallyTo { premiumLabel.centerX() - 9.xdip },
            topTo { premiumLabel.bottom() + 2.dip }.heightOf { 22.ydip }
        )

        // Both headers end at the same height. The count therefore runs from 2 dip below its
        // header down to the icon's bottom, which gives it the icon's 22-dip height on the same
        // row.
        countLabel.applyLayout(
            centerHorizontallyTo { expertLabel.centerX() },
            topTo { expertLabel.bottom() + 2.dip }.bottomTo { pillIcon.bottom() }
        )
    }
}
