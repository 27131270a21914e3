/*
 * Binds the banner ad view of an ad row in a solution list from the given root; the lookup throws
 * if the id is missing or the view is not an SEAdView.
 */
package com.welvorio.welvorio.ui.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.adstack.SEAdView;
import com.welvorio.welvorio.R;

public final class BannerAdSolutionViewHolder_ViewBinding implements Unbinder {
  public BannerAdSolutionViewHolder_ViewBinding(BannerAdSolutionViewHolder bannerAdSolutionViewHolder,
      View view) {
    bannerAdSolutionViewHolder.bannerAdView = Utils.findRequiredViewAsType(view, R.id.banner_ad_view, "field 'bannerAdView'", SEAdView.class);
  }

  @Override
  public void unbind() {
  }
}
