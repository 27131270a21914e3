/*
 * Adds an inclusive random pick from an IntRange, so (3..5).random is nextInt(3) + 3, and a
 * dp-to-pixel conversion using the system density with truncating integer division: 10 dp at 480
 * dpi gives 4800 / 160 = 30.
 */
package com.welvorio.welvorio.json

import android.content.res.Resources
import java.util.Random
import kotlin.ranges.IntRange

val IntRange.random
    get() = Random().nextInt((endInclusive + 1) - start) + start

fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.densityDpi / 160)
