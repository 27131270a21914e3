/*
 * Sets all four margins at once; any side not passed is reset to 0.
 */
package com.welvorio.welvorio.json

import android.view.View
import android.view.ViewGroup

fun View.setMargin(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    // Throws if the view has no layout params or they are not margin params.
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.setMargins(left, top, right, bottom)
    layoutParams = params
}
