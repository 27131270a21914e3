/*
 * Callbacks the pay wall view raises for its back button and toggle.
 */
package com.welvorio.welvorio.paywall

interface PayWallListener {
    fun onBackClicked()
    fun onToggled()
}
