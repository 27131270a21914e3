/*
 * Builds a PurchaseItem by pairing a billing purchase token with its plan.
 */
package com.welvorio.welvorio.auth

import com.welvorio.welvorio.models.PlanProduct
import com.welvorio.welvorio.models.PurchaseItem

fun createPurchaseItem(purchaseToken: String, planProduct: PlanProduct) = PurchaseItem(purchaseToken, planProduct)
