package com.welvorio.welvorio.ui.views

import android.app.Activity
import j.j.a.j_2
import j.j.a.m_2
import j.j.a.n_2

class WatchAdView(context: Activity) : j.j.a.a(context) {

    private var separator = OrSeparatorView(context)

    /**
     * setTitle uppercases its input, so this shows as WATCH AN AD.
     */
    private val watchButton = TitleToggleView(context).apply {
        setTitle("Watch an Ad")
    }

    /**
     * Returns the button so the owner can set onToggle; nothing in this view reacts to taps.
     */
    fun getButton() = watchButton

    private fun layoutSeparator() {
        b(
                separator,

                s(ParentStartConstraint).a { parent.f() },

                x(ParentEndConstraint))
    }

    private fun layoutWatchButton() {
        b(
                watchButton,

                s(ParentStartConstraint).a { parent.f() },

                // Placed below the separator
                x { separator.d() + l(10) }.a { n(55) }
        )
    }

    private object ParentStartConstraint : (j_2) -> m_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.b()
    }
    private object ParentEndConstraint : (j_2) -> n_2 {
        override fun invoke(v: j_2) = calculate(v)

        fun calculate(v: j_2) = v.parent.e()
    }

    /**
     * The separator goes first because the button's constraint reads separator.d().
     */
    override fun t() {
        layoutSeparator()
        layoutWatchButton()
    }
}
