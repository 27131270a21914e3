/*
 * Builds the pay wall screen as a Contour layout: a back bar on top, an optional title, a
 * swipeable pager of plan description fragments, a dot indicator under it and, in some modes, a
 * watch-ad toggle at the bottom. The inflater mode decides which of these get constraints, so the
 * title and the toggle are laid out only in certain modes. Back and toggle events reach the host
 * through the listener field. Swiping keeps the title text and the selected dot in step with the
 * page, and releaseFragments tears down the listener, the fragment views and the adapter.
 */
package com.welvorio.welvorio.paywall

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welvorio.welvorio.models.Plan
import com.welvorio.welvorio.AppColors
import com.welvorio.welvorio.ui.activities.PayWallActivity
import com.welvorio.welvorio.ui.fragments.PlanDescriptionFragment
import com.welvorio.welvorio.ui.views.UpgradePromptView
import com.welvorio.welvorio.ui.views.WatchAdView
import com.squareup.contour.ContourLayout
import com.matthewtamlin.sliding_intro_screen_library.indicators.DotIndicator

@SuppressLint("ViewConstructor")
class PayWallView(context: PayWallActivity,
                  private val inflaterMode: PayWallActivity.PayWallInflaterMode,
                  plans: List<Plan>) : ContourLayout(context) {

    /**
     * The host sets this after construction. The back and toggle callbacks read it each time they
     * fire, so while it is null their events are dropped.
     */
    var listener: PayWallListener? = null

    /**
     * isSettingsLikeMode reads inflaterMode, which is already assigned as a constructor property
     * when this initializer runs.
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
    /**
     * Header text for each pager page: page 0 shows the first string and page 1 the second.
     */
    private val titles = listOf("Based on the book you are viewing, you need:", "Other plan:")

    private var adapter = PlanPagerAdapter(context.supportFragmentManager, plans)

    @SuppressLint("ResourceType")
    private val pager = ViewPager(context).also {
        // A fixed id is needed because the fragment pager adapter adds its fragments into the
        // container by its id.
        it.id = 829201282
        it.adapter = adapter
        // With clipToPadding off, neighbouring pages show through the 20 px side padding, and
        // pageMargin keeps 20 px between pages.
        it.clipToPadding = false
        it.setPadding(20, 10, 20, 10)
        it.pageMargin = 20
        it.currentItem = 0
        it.setBackgroundColor(AppColors.backgroundColor())
        it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // For example, swiping to page 1 sets the title to the second string and highlights
            // dot 1.
            override fun onPageSelected(position: Int) {
                title.setText(titles[position])
                dots.setSelectedItem(position, true)
            }
            override fun onPageScrollStateChanged(position: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    private val dots = DotIndicator(context).also {
        // One dot per plan, which matches the adapter's page count.
        it.setNumberOfItems(plans.size)
        it.setSelectedDotColor(AppColors.accentColor())
        it.setUnselectedDotColor(Color.WHITE)
    }

    private val toggleView = WatchAdView(context).also {
        it.getButton().onToggle = { listener?.onToggled() }
    }

    /**
     * currentItem is set before the page change callback is registered, so the first page's title
     * is set here instead.
     */
    init {
        setBackgroundColor(AppColors.backgroundColor())
        title.setText(titles.first())
    }

    /**
     * True for the settings, college content and high school no-ads modes. The result is passed to
     * the back bar and also suppresses the toggle.
     */
    private fun isSettingsLikeMode(): Boolean {
        return inflaterMode == PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS
                || inflaterMode == PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_COLLEGE_CONTENT
                || inflaterMode == PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_HIGH_SCHOOL_CONTENT_NO_ADS
    }

    /**
     * False only in settings mode. It controls whether the title is laid out and which view the
     * pager sits under, while the back bar is laid out in every mode.
     */
    private fun shouldShowBackBar(): Boolean {
        return inflaterMode != PayWallActivity.PayWallInflaterMode.BUILD_PAY_WALL_FROM_SETTINGS
    }

    private fun applyBackBarConstraints() {
        backBar.applyLayout(
                leftTo { parent.left() }.rightTo { parent.right() },
                topTo { parent.top() }
        )
    }

    private fun applyTitleConstraints() {
        if(shouldShowBackBar()) {
            title.applyLayout(
                    leftTo { parent.left() + 20.dip },
                    topTo { backBar.bottom() }
            )
        }
    }

    /**
     * The toggle spans from below the dots to the parent's bottom, so it takes whatever height the
     * pager and dots leave.
     */
    private fun applyToggleConstraints() {
        if(!isSettingsLikeMode()) {
            toggleView.applyLayout(
                    leftTo { parent.left() + 20 }.rightTo { parent.right() - 20 },
                    topTo { dots.bottom() }.bottomTo { parent.bottom() }
            )
        }
    }

    /**
     * The height is 70% of the parent using integer math, so a 1000 px parent gives a 700 px
     * pager.
     */
    private fun applyPagerConstraints() {
        // The pager sits below the title when it is shown, otherwise below the back bar
        pager.applyLayout(
                leftTo { parent.left() + 20 }.rightTo { parent.right() - 20 },
                topTo { if(shouldShowBackBar()) title.bottom() else backBar.bottom() }.heightOf { parent.height() * 70 / 100 }
        )
    }

    private fun applyDotsConstraints() {
        dots.applyLayout(
                leftTo { parent.left() + 20 }.rightTo { parent.right() - 20 },
                topTo { pager.bottom() }.heightOf { 20.ydip }
        )
    }

    /**
     * The listener is cleared first so no back or toggle event escapes during teardown. Each
     * PlanDescriptionFragment is then asked to release its view, with other fragments cast to null
     * and skipped, and finally the adapter is detached.
     */
    fun releaseFragments(fragmentManager: FragmentManager) {
        listener = null
        fragmentManager.fragments
                .map { it as? PlanDescriptionFragment }
                .forEach { it?.releasePlanDescriptionView() }
        pager.adapter = null
    }

    /**
     * In some modes the title and toggle steps apply no constraints.
     */
    override fun onInitializeLayout() {
        applyBackBarConstraints()
        applyTitleConstraints()
        applyPagerConstraints()
        applyDotsConstraints()
        applyToggleConstraints()
    }

    /**
     * Only the visible plan page is resumed and the other pages stay started. Each page's fragment
     * is created from the plan at its position.
     */
    private class PlanPagerAdapter(fragmentManager: FragmentManager, private val plans: List<Plan>) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return plans.size
        }

        override fun getItem(position: Int): Fragment {
            return PlanDescriptionFragment.newInstance(plans[position])
        }
    }
}
