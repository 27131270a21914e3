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
import j.j.a.a
import java.text.NumberFormat
import java.util.Locale

/**
 * Takes the count at construction, so it can't be inflated from XML and must be created in code.
 */
@SuppressLint("ViewConstructor")
class PremiumExpertView(context: Context, count: Int) : a(context) {

    /**
     * Fixed English text; lint's translation warning is suppressed.
     */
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
        // Fixed US locale so digit grouping always uses commas whatever the device locale, e.g.
        // 12345 shows as "12,345".
        text = NumberFormat.getNumberInstance(Locale.US).format(count)
        gravity = Gravity.CENTER
    }

    override fun t() {
        // Multiplying before dividing keeps integer precision: 250 * 30 / 100 = 75, whereas 30 /
        // 100 alone would be 0.
        premiumLabel.b(
            s { parent.b() }.a { parent.d() / 2 },
            x { parent.e() }.a { parent.a() * 30 / 100 }
        )

        expertLabel.b(
            s { u(premiumLabel) }.a { parent.f() },
            x { parent.e() }.a { parent.a() * 30 / 100 }
        )

        pillIcon.b(
            f { h(premiumLabel) - m(9) },
            x { d(premiumLabel) + l(2) }.a { n(22) }
        )

        countLabel.b(
            f { h(expertLabel) },
            x { d(expertLabel) + l(2) }.a { d(pillIcon) }
        )
    }
}
