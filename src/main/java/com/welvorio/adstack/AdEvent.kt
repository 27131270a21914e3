package com.welvorio.adstack

/**
 * Interstitial events that AdController reports to its callback.
 */
enum class AdEvent {
    LOADED,
    DISMISSED
}
