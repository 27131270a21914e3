/*
 * Holds the app's fixed colours as packed ARGB ints, with translucent black shades derived from
 * black through ColorUtils.withAlpha.
 */
package com.welvorio.welvorio

import android.graphics.Color

object AppColors {

    /**
     * Only code inside this object can reassign it; accentColor reads it afresh at each call.
     */
    var orange = Color.parseColor("#e9563e")
        private set
    val translucentRed = Color.parseColor("#0DE75744")
    val red = Color.parseColor("#c2171d")
    val black = Color.parseColor("#000000")
    val blackAlpha25 = ColorUtils.withAlpha(black, 0.25f)
    private val blackAlpha40 = ColorUtils.withAlpha(black, 0.4f)
    val blackAlpha50 = ColorUtils.withAlpha(black, 0.5f)
    private val blackAlpha60 = ColorUtils.withAlpha(black, 0.6f)
    val blackAlpha85 = ColorUtils.withAlpha(black, 0.85f)
    val grey = Color.parseColor("#838383")
    /**
     * Eight hex digits are read as AARRGGBB, so this is black with alpha 0x99 out of 0xFF.
     */
    val overlayBlack = Color.parseColor("#99000000")

    /**
     * The dark theme colour behind the paywall and its status bar, and the accent (orange).
     */
    fun backgroundColor() = Color.parseColor("#222222")

    fun accentColor() = orange
}
