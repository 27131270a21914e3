/*
 * Image view that loads a remote image with Picasso. The image is cropped to the full screen width
 * and a density-scaled height, with a placeholder shown until it arrives.
 */
package com.welvorio.welvorio.libs

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.DisplayMetrics
import androidx.appcompat.widget.AppCompatImageView
import com.welvorio.welvorio.R
import com.welvorio.welvorio.json.isValidUrl
import com.squareup.picasso.Picasso

class TextImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var url : String? = null;

    /**
     * Scales by densityDpi divided by 320 (xhigh) and floors the result at 23; null gives 0.
     * Example: 100 at 480 dpi gives 150, while 10 at 320 dpi gives 10, which is raised to 23.
     */
    private fun scaleToDensity(dp: Int?) : Int {
        if (dp !== null) {
            var scaled : Int = 0
            val metrics : DisplayMetrics = Resources.getSystem().displayMetrics
            val ratio: Double = metrics.densityDpi.toDouble() / DisplayMetrics.DENSITY_XHIGH

            scaled = (dp * ratio).toInt()

            return if (scaled <= 23) {
                23
            } else {
                scaled
            }
        }
        return 0
    }
    fun loadImage(url : String?, height : Int?) {
        // If any check fails, the view and url stay untouched, so the previous image stays shown.
        if (url !== null && url.isNotEmpty() && height !== null && url.isValidUrl()) {

            // Screen width in pixels.
            val size = Resources.getSystem().displayMetrics.widthPixels

            // Get scaled height
            val height = scaleToDensity(height)

            // Set shared class level url
            this.url = url

            val imageCreator = Picasso.get().load(url)
            imageCreator.resize(size, height)
            // Picasso needs the resize above before it will centerCrop.
            imageCreator.centerCrop()
            imageCreator.placeholder(R.drawable.default_thumb)
            imageCreator.into(this)
        }
    }
}
