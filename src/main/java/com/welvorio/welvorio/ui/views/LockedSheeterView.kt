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
import j.j.a.a

/**
 * Needs the initial expanded state at construction, so it is built in code rather than inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
class LockedSheeterView(context: Context, private var expanded: Boolean) : a(context) {

    private val lockIcon = ImageButton(context).apply {
        setImageResource(R.drawable.ic_lock)
        background = null
        scaleType = ImageView.ScaleType.FIT_XY
        isClickable = false
    }

    @SuppressLint("SetTextI18n")
    private val sheeterLabel = TextView(context).apply {
        setTextColor(Color.BLACK)
        typeface = FontProvider.condensedBoldTypeface(context)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        isClickable = false
        text = "GET ONE-SHEETER"
        gravity = Gravity.START
    }

    init {
        k {
            if (expanded) m(170) else m(120)
        }
        j {
            n(45)
        }

        // These values are in pixels and not scaled by density: a 12 px corner radius and a 3 px
        // light-gray border.
        background = GradientDrawable().apply {
            cornerRadius = 12f
            setColor(Color.WHITE)
            setStroke(3, Color.LTGRAY)
        }
    }

    override fun t() {
        if (expanded) {
            lockIcon.b(
                s { parent.b() }.a { m(40) },
                g { parent.c() }.a { n(40) }
            )
        } else {
            // When collapsed, the lock is hidden, and GONE also frees its space.
            lockIcon.visibility = View.GONE
        }

        if (expanded) {
            sheeterLabel.b(
                s { u(lockIcon) }.a { parent.f() },
                g { i(lockIcon) }
            )
        } else {
            sheeterLabel.b(
                f { parent.g() },
                g { parent.c() }
            )
        }
    }

    /**
     * Flips the state and reruns t() so the icon and label are set up again for the new state.
     */
    fun toggle() {
        expanded = !expanded
        t()
    }
}
