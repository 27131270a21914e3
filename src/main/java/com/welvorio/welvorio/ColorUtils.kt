/*
 * Replaces a color's alpha with a 0–1 fraction scaled to 0–255; 0.5f gives 127.
 */
package com.welvorio.welvorio

import androidx.core.graphics.ColorUtils as AndroidColorUtils

object ColorUtils {
    fun withAlpha(color: Int, alpha: Float): Int = AndroidColorUtils.setAlphaComponent(color, (alpha * 255).toInt())
}
