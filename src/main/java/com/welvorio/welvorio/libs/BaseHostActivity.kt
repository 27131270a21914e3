/*
 * Abstract base for screens that host fragments. It binds the toolbar, parent layout and frame
 * layout by view id with ButterKnife, and it ignores fragment change callbacks unless a subclass
 * overrides onFragmentChanged.
 */
package com.welvorio.welvorio.libs

import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import butterknife.BindView
import com.welvorio.welvorio.R

abstract class BaseHostActivity : BaseActivity(), FragmentCallbacks {

    @BindView(R.id.toolbar) override lateinit var toolbar : Toolbar
    @BindView(R.id.parent_layout) lateinit var parentLayout : ConstraintLayout
    @BindView(R.id.frame_layout) lateinit var frameLayout : FrameLayout

    override fun <A> onFragmentChanged(currentFragment: Fragment, state: A) { }
}
