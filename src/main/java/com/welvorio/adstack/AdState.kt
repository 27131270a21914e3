/*
 * Process-wide singleton flag, readable from Java as a static and writable only inside this
 * object.
 */
package com.welvorio.adstack

object AdState {
    @JvmStatic
    var initialized: Boolean = false
        private set
}
