/*
 * Holds a single banner ad row for a RecyclerView. create inflates the layout and builds the
 * holder, and init binds the ad view. setAdVisible then either calls the ad's page-change hook or
 * destroys it.
 */
package com.welvorio.welvorio.ui.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.welvorio.adstack.SEAdView
import com.welvorio.welvorio.R

class MediumAdSolutionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setAdVisible(adVisible: Boolean){
        if(adVisible) {
            bannerAdView.setOnPageChange()
        } else {
            bannerAdView.destroy()
        }
    }

    companion object Factory {

        fun create(parent: ViewGroup): MediumAdSolutionViewHolder {
            // The row is inflated without attaching to the parent, because the RecyclerView adds
            // the holder's view itself.
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.medium_ad_solution_viewholder, parent, false)
            return MediumAdSolutionViewHolder(view)
        }
    }

    init {
        ButterKnife.bind(this, view)
    }

    @BindView(R.id.banner_ad_view)
    lateinit var bannerAdView: SEAdView

}
