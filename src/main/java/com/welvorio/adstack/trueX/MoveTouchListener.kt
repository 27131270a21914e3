/*
 * Consumes only move events, so the view cannot be dragged or scrolled while taps still pass
 * through.
 */
package com.welvorio.adstack.trueX

import android.view.MotionEvent
import android.view.View

internal object MoveTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        return event.action == MotionEvent.ACTION_MOVE
    }
}
