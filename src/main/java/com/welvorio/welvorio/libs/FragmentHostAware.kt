/*
 * Lets an object hold a fragment host. attachFragmentHost sets the host only for a non-null
 * activity that implements FragmentCallbacks; otherwise it leaves the host unchanged.
 */
package com.welvorio.welvorio.libs

import android.app.Activity

interface FragmentHostAware {

    fun clearFragmentHost() { setFragmentHost(null) }

    fun setFragmentHost(host: FragmentCallbacks?)

    fun attachFragmentHost(activity: Activity?) {
        if (activity != null) {
            if (activity is FragmentCallbacks) {
                setFragmentHost(activity)
            }
        }
    }
}
