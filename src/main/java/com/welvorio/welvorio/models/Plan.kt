/*
 * Parcelable subscription plan that groups descriptions and purchasable products under a PlanType,
 * whose title it passes through.
 */
package com.welvorio.welvorio.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Plan(
        val type: PlanType,
        var descriptions: List<String>,
        var products: List<PlanProduct>
) : Parcelable {

    fun title(): String {
        return type.title()
    }
}
