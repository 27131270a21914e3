/*
 * Builds a paywall card for one plan: a title with a plus mark, a list of the plan's descriptions,
 * two product options side by side, a toggle and a login link, all placed by ContourLayout
 * constraints. The two options act as a radio pair. bindOptions preselects the first product, and
 * a click on either option deselects the other and stores its product in selectedProduct. Flipping
 * the toggle passes that product to the listener, and the login link calls onCheckout. Both do
 * nothing until setListener receives an activity that implements PlanListener.
 */
package com.welvorio.welvorio.paywall

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.AppColors
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.adapters.PlanDescriptionAdapter
import com.welvorio.welvorio.models.Plan
import com.welvorio.welvorio.models.PlanProduct
import com.welvorio.welvorio.ui.views.PlanOptionView
import com.welvorio.welvorio.ui.views.TitleToggleView
import com.squareup.contour.ContourLayout
import java.util.Locale

@SuppressLint("ViewConstructor")
class PlanSelectionView(context: Activity, private val plan: Plan) : ContourLayout(context) {

    private val padding = 15.dip

    private val titleView = TextView(context).apply {
        setTextColor(AppColors.black)
        typeface = FontProvider.getCondensedBoldTypeface(context)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        gravity = Gravity.CENTER
        maxLines = 1

        text = plan.title()
    }

    private val plusLabel = TextView(context).apply {
        setTextColor(AppColors.black)
        typeface = FontProvider.getCondensedBoldTypeface(context)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        gravity = Gravity.CENTER
        maxLines = 1

        text = "+".toUpperCase(Locale.US)
    }

    private val descriptionList = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        setHasFixedSize(true)
        setBackgroundColor(Color.WHITE)

        adapter = PlanDescriptionAdapter(plan.descriptions)
    }

    /**
     * first() and last() pick the two ends of plan.products. With one product, both options show
     * it, and an empty list throws NoSuchElementException while the view is being built.
     */
    private val monthlyOption = PlanOptionView(context, plan.products.first())

    private val yearlyOption = PlanOptionView(context, plan.products.last())

    private val toggle =  TitleToggleView(context).apply {
        setTitle("Choose Plan")
        setTitleStyle(FontProvider.getCondensedBoldTypeface(context), 18f)
        // Reads selectedProduct and listener when the toggle fires, so it sees the product
        // bindOptions set and whatever listener is current then.
        onToggle = {
            selectedProduct?.let { listener?.onPlanSelected(it, this@PlanSelectionView) }
        }
    }

    private var listener: PlanListener? = null

    private var selectedProduct: PlanProduct? = null

    @SuppressLint("SetTextI18n")
    private val loginLink = TextView(context).apply {
        setTextColor(AppColors.overlayBlack)
        typeface = FontProvider.getRegularTypeface(context)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        gravity = Gravity.START
        maxLines = 1

        text = "Already a subscriber? Log in"

        paintFlags = Paint.UNDERLINE_TEXT_FLAG

        setOnClickListener { listener?.onCheckout() }
    }

    init {
        background = GradientDrawable().apply {
            cornerRadius = 12f
            setColor(Color.WHITE)
            setStroke(3, Color.WHITE)
        }

        // Runs after every property initializer above, so both options exist and selectedProduct
        // is not reset to null afterward.
        bindOptions()
    }

    override fun onInitializeLayout() {
        layoutTitles()
        layoutDescriptions()
        layoutOptions()
        layoutToggle()
        layoutLoginLink()
    }

    private fun layoutLoginLink() {
        // The link sits at the end of a vertical chain: title, descriptions, options, toggle,
        // link, each 15dp below the one before.
        loginLink.applyLayout(leftTo { parent.left() + padding }, topTo { toggle.bottom() + 15.dip })
    }

    private fun layoutToggle() {
        toggle.applyLayout(leftTo { parent.left() + padding }.rightTo { parent.right() - padding }, topTo { monthlyOption.bottom() + 15.dip })
    }

    // Both options share the row: each takes half of the width left after the side padding and a 5dp gap
    private fun layoutOptions() {
        // For example, a 360dp-wide parent with 15dp padding gives (360 - 35) / 2, about 162dp for
        // each option.
        monthlyOption.applyLayout(
                leftTo { parent.left() + padding }
                        .widthOf { (parent.width() - ((padding * 2) + 5.dip)) / 2 },
                topTo { descriptionList.bottom() + 15.dip })

        // Anchored to the right edge, so the 5dp gap falls between the two options.
        yearlyOption.applyLayout(
                rightTo { parent.right() - padding }
                        .widthOf { (parent.width() - ((padding * 2) + 5.dip)) / 2 },
                topTo { descriptionList.bottom() + 15.dip })
    }

    private fun layoutDescriptions() {
        descriptionList.applyLayout(
                leftTo { parent.left() }
                        .rightTo { parent.right() },
                topTo { titleView.bottom() + 15.dip })
    }

    private fun layoutTitles() {
        titleView.applyLayout(centerHorizontallyTo { parent.centerX() }, topTo { parent.top() + 15.dip })

        // The label's bottom is 3dp above the title's top, which places it up and to the right of
        // the title.
        plusLabel.applyLayout(leftTo { titleView.right() }, bottomTo { titleView.top() - 3.dip })
    }

    private fun bindOptions() {

        monthlyOption.select()
        selectedProduct = plan.products.first()
        yearlyOption.deselect()

        // Only select == true is handled. A deselect callback leaves selectedProduct unchanged, so
        // it keeps the last product picked.
        monthlyOption.onClick = { select, product ->
            if (select) {
                yearlyOption.deselect()
                selectedProduct = product
            }
        }
        yearlyOption.onClick = { select, product ->
            if (select) {
                monthlyOption.deselect()
                selectedProduct = product
            }
        }
    }

    fun hideLoginLink() {
        // GONE also frees the link's space in the layout.
        loginLink.visibility = View.GONE
    }

    fun setListener(activity: Activity) {
        // An activity that does not implement PlanListener is ignored, and any earlier listener
        // stays in place.
        if (activity is PlanListener) {
            listener = activity
        }
    }

    fun clearListener() {
        // Drops the reference to the activity, so later toggle and link taps do nothing.
        listener = null
    }
}
