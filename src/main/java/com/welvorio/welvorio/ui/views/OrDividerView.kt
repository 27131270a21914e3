/*
 * Inflates the or_divider_view layout into this ConstraintLayout; it has no bound fields or
 * behavior of its own, so all of its appearance comes from that layout.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.ButterKnife
import com.welvorio.welvorio.R

class OrDividerView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr)
{
    init {
        LayoutInflater.from(context).inflate(R.layout.or_divider_view, this, true)
        ButterKnife.bind(this)
    }
}
