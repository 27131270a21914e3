/*
 * Turns solutions into a display list, optionally with ad slots mixed in.
 */
@file:JvmName("ContentKt")

package com.welvorio.welvorio.models

fun List<Solution>.toContents(hideAds: Boolean = false): List<Content> = map {
    Content(ContentType.STEP_THROUGH_SOLUTION, it)
}.toMutableList().apply {

    if (!hideAds) {

        add(0, Content(ContentType.BANNER_AD))

        // The banner already sits at index 0, so two solutions give banner, first, medium, second.
        add(2, Content(ContentType.MEDIUM_AD))

    }

}.toList()
