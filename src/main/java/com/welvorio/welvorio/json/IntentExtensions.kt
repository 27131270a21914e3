/*
 * Wraps putExtra so a value typed as Parcelable goes through the Parcelable overload.
 */
package com.welvorio.welvorio.json

import android.content.Intent
import android.os.Parcelable

fun Intent.putParcelableExtra(key: String, value: Parcelable) {
    putExtra(key, value)
}
