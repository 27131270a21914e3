/*
 * Builds a fixed-height, selectable card that stacks a plan's term, price and per-term text, each
 * centered. A click toggles the selected state and passes the new state and the plan to onClick;
 * select and deselect set the state without calling onClick. Every assignment to the selection
 * state goes through a delegate that repaints the background, so the look always matches the last
 * value set. Contour places the three text views in onInitializeLayout, each anchored below the
 * one before it.
 */
package com.welvorio.welvorio.ui.views

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.models.PlanProduct
import com.welvorio.welvorio.AppColors
import com.squareup.contour.ContourLayout
import java.text.NumberFormat
import java.util.Locale
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

@SuppressLint("ViewConstructor")
class PlanOptionView(context: Activity, item: PlanProduct): ContourLayout(context) {
    /**
     * Receives the state after the toggle, so true means the card has just become selected.
     */
    var onClick: ((selected: Boolean, PlanProduct) -> Unit)? = null
    private var padding = 4.dip

    /**
     * Assignments go through SelectedProperty, which repaints after every set, even when the value
     * is unchanged.
     */
    private var isCardSelected: Boolean by SelectedProperty(false, this)
    private val termView: TextView
    private val priceView: TextView
    private val perTermView: TextView

    init {
        // Term
        termView = TextView(context)
        termView.setTextColor(AppColors.overlayBlack)
        termView.typeface = FontProvider.getRegularTypeface(context)
        termView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        termView.maxLines = 1
        termView.text = item.planTerm
        termView.gravity = Gravity.CENTER
        termView.isClickable = false

        // Price
        priceView = TextView(context)
        priceView.setTextColor(AppColors.black)
        priceView.typeface = FontProvider.getBoldTypeface(context)
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        priceView.maxLines = 1
        priceView.gravity = Gravity.CENTER
        // Formats as US currency and removes any ".00", so 10.0 shows as "$10" while 9.99 stays
        // "$9.99".
        priceView.text = NumberFormat.getCurrencyInstance(Locale.US).format(item.price)
            .replace(".00", "")
        priceView.isClickable = false

        // Per Term
        perTermView = TextView(context)
        perTermView.setTextColor(AppColors.overlayBlack)
        perTermView.setTypeface(null, Typeface.NORMAL)
        perTermView.typeface = FontProvider.getRegularTypeface(context)
        perTermView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        perTermView.text = item.perTerm
        perTermView.gravity = Gravity.CENTER
        perTermView.isClickable = false

        contourHeightOf { 125.ydip }

        isClickable = true
        // The delegate's initial value paints nothing; this assignment triggers the first
        // background paint.
        isCardSelected = false
        setOnClickListener {
            isCardSelected = !isCardSelected
            onClick?.invoke(isCardSelected, item)
        }
    }

    /**
     * Changes only the selection state and its look; onClick is not invoked.
     */
    fun deselect() {
        isCardSelected = false
    }

    fun select() {
        isCardSelected = true
    }

    /**
     * Lays out top to bottom: price is anchored to the bottom of term, and per-term to the bottom
     * of price.
     */
    override fun onInitializeLayout() {
        layoutTermView()
        layoutPriceView()
        layoutPerTermView()
    }

    // Redraws the card background whenever the selection state changes.
    private class SelectedProperty(initialValue: Boolean, private val view: PlanOptionView) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            view.updateBackground()
        }
    }

    private fun updateBackground() {
        // A fresh drawable is built on every change; the corner radius 12 and stroke width 3 are
        // raw pixels, not dip.
        val background = GradientDrawable()
        background.cornerRadius = 12f

        val backgroundColor = if (isCardSelected) AppColors.translucentRed else Color.WHITE
        val borderColor = if (isCardSelected) AppColors.orange else AppColors.grey

        background.setColor(backgroundColor)
        background.setStroke(3, borderColor)

        this.background = background
    }

    private fun layoutPerTermView() {
        // The bottom is pinned to the parent, so this view takes whatever height of the 125 dip
        // card is left below the price.
        perTermView.applyLayout(
            leftTo { parent.left() + padding }.rightTo { parent.right() - padding },
            topTo { priceView.bottom() + 10.dip }.bottomTo { parent.bottom() - padding }
        )
    }

    private fun layoutTermView() {
        termView.applyLayout(
            leftTo { parent.left() + padding }.rightTo { parent.right() - padding },
            topTo { parent.top() + padding }
        )
    }

    private fun layoutPriceView() {
        priceView.applyLayout(
            leftTo { parent.left() + padding }.rightTo { parent.right() - padding },
            topTo { termView.bottom() + 10.dip }
        )
    }
}
