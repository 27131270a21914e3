package com.welvorio.welvorio.paywall

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.q_2
import androidx.viewpager.widget.ViewPager
import com.welvorio.welvorio.models.Plan
import com.welvorio.welvorio.AppColors
import com.welvorio.welvorio.ui.activities.PayWallActivity
import com.welvorio.welvorio.ui.fragments.PlanDescriptionFragment
import com.welvorio.welvorio.ui.views.UpgradePromptView
import com.welvorio.welvorio.ui.views.WatchAdView

@SuppressLint("ViewConstructor")
class PayWallView(context: PayWallActivity,
                  private val inflaterMode: PayWallActivity.PayWallInflaterMode,
                  plans: List<Plan>) : j.j.a.a(context) {

    var listener: PayWallListener? = null

    /**
     * isSettingsLikeMode reads inflaterMode, a constructor property already set when this
     * initializer runs.
     */
    private var backBar = UpgradePromptView(context, isSettingsLikeMode()).also {
        it.backButton.setOnClickListener { listener?.onBackClicked() }
    }

    private val title = TextView(context).also {
        it.setTextColor(Color.WHITE)
        it.setTypeface(null, Typeface.NORMAL)
        it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        it.gravity = Gravity.START
    }
    private val titles = listOf("Based on the book you are viewing, you need:", "Other plan:")

    private var adapter = PlanPagerAdapter(context.supportFragmentManager, plans)

    @SuppressLint("ResourceType")
    private val pager = ViewPager(context).also {
        // A ViewPager holding fragment pages needs a view id; ResourceType is suppressed because
        // this is a literal.
        it.id = 829201282
        it.adapter = adapter
        it.clipToPadding = false
        // With clipToPadding off, the 20px side padding lets neighbouring pages show at the edges.
        // Values are raw pixels.
        it.setPadding(20, 10, 20, 10)
        it.pageMargin = 20
        it.currentItem = 0
        it.setBackgroundColor(AppColors.backgroundColor())
        it.b(object : ViewPager.j_2 {
            override fun c(position: Int) {
                // titles has only two entries, so the pager must hold at most two plans.
                title.setText(titles[position])
                // dots is initialised after pager, so this callback must not run during
                // construction.
                dots.a(position, true)
            }
            override fun b(position: Int) {}
            override fun a(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    private val dots = j.h.b.g.b(context).also {
        it.setNumberOfItems(plans.size)
        it.setSelectedDotColor(AppColors.accentColor())
        it.setUnselectedDotColor(Color.WHITE)
    }

    private val toggleView = WatchAdView(context).also {
        it.button.setOnToggle { listener?.onToggled() }
    }

    init {
        setBackgroundColor(AppColors.backgroundColor())
        // currentItem was set before the listener was added, so the first title is set here.
        title.setText(titles.first())
    }

    private fun isSettingsLikeMode(): Boolean {
        return inflaterMode == PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS
                || inflaterMode == PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT
                || inflaterMode == PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT_NO_ADS
    }

    private fun shouldShowBackBar(): Boolean {
        return inflaterMode != PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS
    }

    private fun applyBackBarConstraints() {
        backBar.b(
                s { parent.b() }.a { parent.f() },
                x { parent.e() }
        )
    }

    private fun applyTitleConstraints() {
        if(shouldShowBackBar()) {
            title.b(
                    s { parent.b() + l(20) },
                    x { d(backBar) }
            )
        }
    }

    private fun applyToggleConstraints() {
        // The toggle is not laid out in settings-like modes.
        if(!isSettingsLikeMode()) {
            toggleView.b(
                    s { parent.b() + 20 }.a { parent.f() - 20 },
                    x { d(dots) }.a { parent.h() }
            )
        }
    }

    private fun applyPagerConstraints() {
        // The pager sits below the title when it is shown, otherwise below the back bar
        pager.b(
                s { parent.b() + 20 }.a { parent.f() - 20 },
                x { if(shouldShowBackBar()) d(title) else d(backBar) }.a { parent.a() * 70 / 100 }
        )
    }

    private fun applyDotsConstraints() {
        dots.b(
                s { parent.b() + 20 }.a { parent.f() - 20 },
                x { d(pager) }.a { n(20) }
        )
    }

    fun releaseFragments(fragmentManager: FragmentManager) {
        // Clears the listener so no click or toggle reaches it after release. Covers every
        // PlanDescriptionFragment in the given manager.
        listener = null
        fragmentManager.fragments
                .map { it as? PlanDescriptionFragment }
                .forEach { it?.releasePlanDescriptionView() }
        pager.adapter = null
    }

    override fun t() {
        // Order follows the references: title to backBar, pager to title or backBar, dots to
        // pager, toggle to dots.
        applyBackBarConstraints()
        applyTitleConstraints()
        applyPagerConstraints()
        applyDotsConstraints()
        applyToggleConstraints()
    }

    private class PlanPagerAdapter(fragmentManager: FragmentManager, private val plans: List<Plan>) : q_2(fragmentManager, 1) {
        override fun c(): Int {
            return plans.size
        }

        override fun n(position: Int): Fragment {
            return PlanDescriptionFragment.newInstance(plans[position])
        }
    }
}
