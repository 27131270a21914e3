/*
 * Callbacks for picking a plan product, with its view, and for checkout.
 */
package com.welvorio.welvorio.paywall

import com.welvorio.welvorio.models.PlanProduct

interface PlanListener {
    fun onPlanSelected(planProduct: PlanProduct, planSelectionView: PlanSelectionView)
    fun onCheckout()
}
