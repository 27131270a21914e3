/*
 * Inflates a layout holding an image and a text and exposes setters for both; the box itself, not
 * its children, is made the clickable target.
 */
package com.welvorio.welvorio.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.welvorio.R

class DisplayBox
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr)
{

    @BindView(R.id.imageView)
    lateinit var imgView: ImageView
    @BindView(R.id.textView)
    lateinit var txtView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.display_box_view, this, true)
        ButterKnife.bind(this)

        // Making the children non-clickable leaves taps to the container, so a click listener set
        // on the box receives them.
        imgView.isClickable = false
        txtView.isClickable = false
        isClickable = true
    }

    fun setImageView(@DrawableRes id: Int){
        imgView.setImageResource(id)
    }

    fun setText(text: String?){
        txtView.text = text
    }

}
