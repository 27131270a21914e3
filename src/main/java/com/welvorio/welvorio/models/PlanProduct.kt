/*
 * Parcelable subscription product holding a price and term labels, which it turns into order JSON.
 */
package com.welvorio.welvorio.models

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
data class PlanProduct(
        val planTerm: String,
        val price: Float,
        val perTerm: String,
        val subscriptionIdentifier: String?,
        var tag: String) : Parcelable {

    /**
     * Only subscriptionIdentifier comes from the instance, and a null value leaves subscription_id
     * out; the other three values are fixed.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("package_name", "com.welvorio.welvorio")
            put("subscription_id", subscriptionIdentifier)
            put("order_type", "subs")
            put("plan_type", "high_school")
        }
    }
}
