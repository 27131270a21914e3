/*
 * Types that supply a storage key string through toString, such as BillingManager.PurchaseKey.
 */
package com.welvorio.welvorio

interface PurchaseTokenSource {
    override fun toString(): String
}
