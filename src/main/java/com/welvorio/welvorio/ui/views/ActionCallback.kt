/*
 * Callback with a single no-argument onAction() method, for reacting to an action.
 */
package com.welvorio.welvorio.ui.views

interface ActionCallback {

    fun onAction()
}
