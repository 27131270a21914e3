/*
 * Host callback that reports the current fragment along with a state of any type.
 */
package com.welvorio.welvorio.libs

import androidx.fragment.app.Fragment

interface FragmentCallbacks {
    fun <A> onFragmentChanged(currentFragment: Fragment, state: A)
}
