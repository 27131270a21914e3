/*
 * Loads the app's bundled Helvetica font resources through ResourcesCompat, which may return null,
 * so each getter returns a nullable Typeface.
 */
package com.welvorio.welvorio

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

object FontProvider {
    fun getRegularTypeface(context: Context) : Typeface? {
        return ResourcesCompat.getFont(context, R.font.helvetica_neue_regular)
    }

    fun getBoldTypeface(context: Context) : Typeface? {
        return ResourcesCompat.getFont(context, R.font.helvetica_neue_bold)
    }

    /**
     * No separate semibold font is loaded; callers get the bold face.
     */
    fun semiboldTypeface(context: Context) : Typeface? = getBoldTypeface(context)

    fun getCondensedBoldTypeface(context: Context) : Typeface? {
        return ResourcesCompat.getFont(context, R.font.helvetica_ltstd_77_bold_condensed)
    }
}
