package com.welvorio.welvorio.ui.viewholders

/**
 * Callbacks with a solution row's position: one for a tap on its rating box, one for its comment box.
 */
interface PositionListener {
    fun onRatingSelected(position: Int)
    fun onCommentsSelected(position: Int)
}
