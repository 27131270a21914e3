/*
 * Declares a LinearLayout subclass whose only member is a ButterKnife-bound bottom image view.
 */
package com.welvorio.welvorio.ui.views

import android.widget.ImageView
import android.widget.LinearLayout

import butterknife.BindView
import com.welvorio.welvorio.R

class BookGalleryBackgroundView protected constructor() : LinearLayout(null) {

    @BindView(R.id.bottom_imageView) lateinit var bottomImageView: ImageView

}
