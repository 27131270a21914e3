package com.welvorio.welvorio.ui.views

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import j.j.a.j_2
import j.j.a.m_2
import j.j.a.n_2

/**
 * All three parts are white, so the separator only shows up against a darker background.
 */
class OrSeparatorView(context: Activity) : j.j.a.a(context) {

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
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label follows the user's font scale.
        setTextSize(2, 15f)
        gravity = Gravity.CENTER
        maxLines = 1
    }

    init {
        j { orLabel.o() + 10 }
    }

    private fun layoutOrLabel() {
        b(orLabel, f(ParentEndConstraint), g(ParentTopConstraint))
    }

    private fun layoutRightLine() {
        b(
                rightLine,

                // Starts 40 past the label and runs to the parent's edge
                s { orLabel.u() + 40 }.a { parent.f() },

                g { orLabel.i() }.a { Constants.spacing }
        )
    }

    private fun layoutLeftLine() {
        b(
                leftLine,

                // Runs from the parent's edge to 40 before the label
                s(ParentStartConstraint).a { orLabel.r() - 40 },

                g { orLabel.i() }.a { Constants.spacing }
        )
    }

    /**
     * The label is placed first because both lines read their positions from orLabel.
     */
    override fun t() {
        layoutOrLabel()
        layoutLeftLine()
        layoutRightLine()
    }

    /**
     * Both lines use this one value, so they stay level with each other.
     */
    private object Constants {
        val spacing = n_2(8)
    }

    private object ParentStartConstraint : (j_2) -> m_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.b()
    }

    private object ParentEndConstraint : (j_2) -> m_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.g()
    }

    private object ParentTopConstraint : (j_2) -> n_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.c()
    }
}
