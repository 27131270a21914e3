/*
 * Holds one banner ad row in a RecyclerView. create inflates the row layout, init binds
 * bannerAdView through ButterKnife, and callers use setAdVisible to switch the ad between its
 * page-change call and destroy.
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

class BannerAdSolutionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    @BindView(R.id.banner_ad_view)
    lateinit var bannerAdView: SEAdView

    init {
        // This must run before any access to bannerAdView, which is lateinit.
        ButterKnife.bind(this, view)
    }

    companion object Factory {
        fun create(parent: ViewGroup): BannerAdSolutionViewHolder {
            // attachToRoot is false because RecyclerView adds the item view itself.
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.banner_ad_solution_viewholder, parent, false)

            return BannerAdSolutionViewHolder(view)
        }

    }

    /**
     * Refreshes the ad when visible, destroys it otherwise
     */
    fun setAdVisible(visible: Boolean) {
        if (visible) {
            bannerAdView.setOnPageChange()
        } else {
            bannerAdView.destroy()
        }
    }
}
