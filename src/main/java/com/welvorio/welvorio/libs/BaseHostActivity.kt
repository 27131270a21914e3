package com.welvorio.welvorio.libs

import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import butterknife.BindView

/**
 * Host screens get the toolbar and layout views through binding. The empty onFragmentChanged means
 * fragment changes are ignored unless a subclass overrides it.
 */
abstract class BaseHostActivity : BaseActivity(), FragmentCallbacks {

    /**
     * Overrides the base lateinit toolbar, so the toolbar helpers in BaseActivity use the bound
     * view. Binding must finish before they run.
     */
    @BindView override lateinit var toolbar : Toolbar
    @BindView lateinit var parentLayout : ConstraintLayout
    @BindView lateinit var frameLayout : FrameLayout

    override fun <A> onFragmentChanged(currentFragment: Fragment, state: A) { }
}
