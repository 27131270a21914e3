/*
 * Pairs a purchase token with its product; toJson adds purchase_token to a fresh copy of the
 * product's order JSON.
 */
package com.welvorio.welvorio.models

import org.json.JSONObject

data class PurchaseItem(
        val purchaseToken: String,
        val planProduct: PlanProduct) {

    fun toJson(): JSONObject {
        val json = planProduct.toJson()
        json.put("purchase_token", purchaseToken)
        return json
    }
}
