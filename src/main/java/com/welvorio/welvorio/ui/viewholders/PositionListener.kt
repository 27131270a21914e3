package com.welvorio.welvorio.ui.viewholders

/**
 * Callbacks for a list position: one when it is selected, one when it is dismissed.
 */
interface PositionListener {
    fun onPositionSelected(position: Int)
    fun onPositionDismissed(position: Int)
}
