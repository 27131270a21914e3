/*
 * Maps integer codes to formats, with any code but 1 or 2 giving Banner, and maps each format to a
 * width-height pair.
 */
package com.welvorio.adstack.format

fun AdFormat.fromInt(value: Int): AdFormat {
    return when (value) {
        1 -> AdFormat.MediumRect
        2 -> AdFormat.Interstitial
        else -> AdFormat.Banner
    }
}

fun AdFormat.toPair(): Pair<Int, Int> = when (this) {
    AdFormat.Banner -> Pair(320, 50)
    AdFormat.MediumRect -> Pair(300, 250)
    AdFormat.Interstitial -> Pair(0, 0)
}
