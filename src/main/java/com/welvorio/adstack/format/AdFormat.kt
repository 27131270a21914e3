/*
 * Enumerates the three supported ad shapes: banner, interstitial and medium rectangle.
 */
package com.welvorio.adstack.format

enum class AdFormat {
    Banner,
    Interstitial,
    MediumRect
}
