/*
 * Shows a list of strings as rows, each with a checkbox icon on the left and the text beside it.
 * The adapter inflates a holder layout for each view holder, and the holder adds one ContourLayout
 * row, built in code, into that layout's container. Binding later only swaps the row's text. The
 * icon is centred on the label and the label on the parent, so the row's height comes from the
 * label alone.
 */
package com.welvorio.welvorio.adapters

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvorio.welvorio.FontProvider
import com.welvorio.welvorio.R
import com.squareup.contour.ContourLayout

class PlanDescriptionAdapter(private val items: List<String>) :
    RecyclerView.Adapter<PlanDescriptionAdapter.PlanDescriptionViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PlanDescriptionViewHolder {
        return PlanDescriptionViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PlanDescriptionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    private class DescriptionRowView(context: Context) : ContourLayout(context) {
        /**
         * Left public so the holder's bind can set the text directly.
         */
        val label: TextView
        private val icon: ImageView

        init {
            icon = ImageView(context).apply {
                setImageResource(R.drawable.ic_checkbox)
                scaleType = ImageView.ScaleType.FIT_XY
            }

            label = TextView(context).apply {
                setTextColor(Color.BLACK)
                typeface = FontProvider.getRegularTypeface(context)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                gravity = Gravity.START
            }

            // Row height is derived from the label plus a fixed offset.
            contourHeightOf { label.preferredHeight() + 20.dip }
        }

        // Lays out the icon first, then the label next to it.
        override fun onInitializeLayout() {
            layoutIcon()
            layoutLabel()
        }

        private fun layoutIcon() {
            // The icon is a fixed 20 by 20 square, 10 dip from the left. It is centred on the
            // label rather than on the parent, so it follows the text's vertical middle.
            icon.applyLayout(
                leftTo { parent.left() + 10.dip }.widthOf { 20.xdip },
                centerVerticallyTo { label.centerY() }.heightOf { 20.ydip }
            )
        }

        private fun layoutLabel() {
            // The label spans from 10 dip past the icon's right edge to 10 dip short of the
            // parent's right edge. With the 10 dip icon inset and the 20 dip icon width, the text
            // starts 10 + 20 + 10 = 40 dip from the left.
            label.applyLayout(
                leftTo { icon.right() + 10.dip }.rightTo { parent.right() - 10.dip },
                centerVerticallyTo { parent.centerY() }
            )
        }
    }

    class PlanDescriptionViewHolder(
        view: View,
        context: Context
    ) : RecyclerView.ViewHolder(view) {
        private val container: LinearLayout =
            view.findViewById(R.id.view_holder_container)
        private val row: DescriptionRowView = DescriptionRowView(context)

        init {
            // The row is created and attached once per holder, so a recycled holder keeps the same
            // row and bind only replaces its text.
            container.addView(row)
        }

        fun bind(item: String) {
            row.label.text = item
        }

        companion object {
            fun create(parent: ViewGroup): PlanDescriptionViewHolder {
                // attachToRoot is false because RecyclerView attaches the returned item view
                // itself.
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.plan_description_view_holder,
                    parent,
                    false
                )

                return PlanDescriptionViewHolder(view, parent.context)
            }
        }
    }
}
