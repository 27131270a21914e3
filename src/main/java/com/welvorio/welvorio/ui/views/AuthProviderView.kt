/*
 * A tappable sign-in provider row that inflates its layout into itself and binds an icon, a title
 * and a parent layout. Callers set the icon, the background and the title with its typeface. They
 * can also set onToggle, which a tap on the parent layout invokes.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.makeUsing

class AuthProviderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.auth_provider_view_parent) internal lateinit var layout: ConstraintLayout
    @BindView(R.id.auth_provider_view_icon) internal lateinit var iconImageView: ImageView
    @BindView(R.id.auth_provider_view_title) internal lateinit var titleTextView: TextView

    /**
     * While this is null, taps on the row do nothing.
     */
    var onToggle: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.auth_provider_view, this, true)
        ButterKnife.bind(this)

        // The listener sits on the inner parent layout, not on this view, so only taps within that
        // layout trigger onToggle.
        layout.setOnClickListener {
            onToggle?.invoke()
        }
    }

    fun setIcon(resource: Int) = iconImageView.setImageResource(resource)
    fun setLayoutBackground(resource: Int) = layout.setBackgroundResource(resource)
    fun setTitle(value: String, typeface: Typeface?) {
        titleTextView.makeUsing(value)
        titleTextView.typeface = typeface
    }
}
