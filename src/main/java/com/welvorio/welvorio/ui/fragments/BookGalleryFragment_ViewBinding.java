/*
 * Fills a BookGalleryFragment's recycler view, ad container and banner ad view from the given root
 * by id. Each lookup throws if the id is missing or the view has another type.
 */
package com.welvorio.welvorio.ui.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.adstack.SEAdView;
import com.welvorio.welvorio.R;

public final class BookGalleryFragment_ViewBinding implements Unbinder {
  public BookGalleryFragment_ViewBinding(BookGalleryFragment bookGalleryFragment, View view) {
    bookGalleryFragment.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    bookGalleryFragment.adContainer = Utils.findRequiredViewAsType(view, R.id.fragment_book_gallery_ad_container, "field 'adContainer'", RelativeLayout.class);
    bookGalleryFragment.bannerAdView = Utils.findRequiredViewAsType(view, R.id.banner_ad_view, "field 'bannerAdView'", SEAdView.class);
  }

  /**
   * Nothing to undo: no listeners were attached, and the fragment's fields are left as they are.
   */
  @Override
  public void unbind() {
  }
}
