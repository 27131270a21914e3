package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.widget.ImageButton
import android.widget.TextView
import com.welvorio.welvorio.R
import j.j.a.j_2
import j.j.a.m_2
import j.j.a.n_2

/**
 * Only the code constructor exists, so this view cannot be inflated from an XML layout.
 */
@SuppressLint("ViewConstructor")
class UpgradePromptView(
    context: Context,
    private val showClose: Boolean
): j.j.a.a(context) {

    var backButton = ImageButton(context).apply {
        setImageResource(R.drawable.x_close_button)
        setColorFilter(Color.WHITE)
        background = null
    }

    @SuppressLint("SetTextI18n")
    private var upgradeLabel = TextView(context).apply {
        setTextColor(Color.parseColor("#FFFFFF"))
        setTypeface(null, Typeface.NORMAL)
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title scales with the user's font size.
        setTextSize(2, 21f)
        gravity = Gravity.CENTER
        text = "Upgrade"
    }

    init {
        j {
            val desiredHeight = 56
            n(desiredHeight)
        }
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun layoutCloseButton() {
        // When showClose is false, backButton is still created but never placed.
        if (showClose) {
            b(
                backButton,
                s(ParentStartConstraint).a { m(56) },

                x(ParentEndConstraint).a { parent.h() }

            )
        }
    }

    private fun layoutUpgradeLabel() {
        b(upgradeLabel, f(ParentEndConstraint2), g(ParentTopConstraint))
    }

    override fun t() {
        layoutCloseButton()
        layoutUpgradeLabel()
    }

    private object ParentTopConstraint : (j_2) -> n_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.c()
    }

    /**
     * The two End objects are not interchangeable: this one yields m_2 from parent.g(), while
     * ParentEndConstraint yields n_2 from parent.e().
     */
    private object ParentEndConstraint2 : (j_2) -> m_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.g()
    }

    private object ParentStartConstraint : (j_2) -> m_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.b()
    }

    private object ParentEndConstraint : (j_2) -> n_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.e()
    }
}
