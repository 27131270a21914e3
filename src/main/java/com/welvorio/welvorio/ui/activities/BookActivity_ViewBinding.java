/*
 * Fills four view fields of a BookActivity from the given root: the header, the parent layout, the
 * ad container and the banner ad view. Each lookup is required, so a layout that lacks any of
 * these ids makes the constructor throw.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.adstack.SEAdView;
import com.welvorio.welvorio.R;
import com.welvorio.welvorio.ui.views.BookDetailHeaderView;

public final class BookActivity_ViewBinding implements Unbinder {
  private BookActivity target;

  public BookActivity_ViewBinding(BookActivity target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.activity_book_header, "field 'headerView'", BookDetailHeaderView.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.activity_book_parent_layout, "field 'parentLayout'", ConstraintLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.activity_book_ad_view_container, "field 'adContainer'", RelativeLayout.class);
    target.bannerAdView = Utils.findRequiredViewAsType(source, R.id.banner_ad_view, "field 'bannerAdView'", SEAdView.class);
  }

  /**
   * Empty because the constructor registers no listeners that would need removing.
   */
  public void unbind() {

  }
}
