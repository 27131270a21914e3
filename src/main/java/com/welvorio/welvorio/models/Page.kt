/*
 * Parcelable id and name pair; both have defaults, so an empty Page can be built.
 */
package com.welvorio.welvorio.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Page(
        var id: Int = 0,
        var name: String = "") : Parcelable
