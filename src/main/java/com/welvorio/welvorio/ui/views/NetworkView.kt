/*
 * Inflates a view with a title, a subtitle and an image, and on construction loads a bundled
 * drawable into the image through Picasso.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R
import com.squareup.picasso.Picasso

class NetworkView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr)
{
    // Title and subtitle are bound but not filled here, so callers set their text.
    @BindView(R.id.network_view_titleTextView)
    lateinit var titleTextView: TextView

    @BindView(R.id.network_view_subtitleTextView)
    lateinit var subTitleTextView: TextView

    @BindView(R.id.network_view_imageView)
    lateinit var imageView: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.network_view, this, true)
        ButterKnife.bind(this)

        // Picasso.get() returns the shared instance, and loading by resource id reads the drawable
        // from the app rather than the network.
        Picasso
                .get()
                .load(R.drawable.error_bg_graphic)
                .into(imageView)
    }
}
