package com.welvorio.welvorio.ui.views

import android.widget.ImageView
import android.widget.LinearLayout

import butterknife.BindView

class BookGalleryBackgroundView protected constructor() : LinearLayout(null) {

    /**
     * Lateinit, so it must be bound before it is read.
     */
    @BindView lateinit var bottomImageView: ImageView

}
