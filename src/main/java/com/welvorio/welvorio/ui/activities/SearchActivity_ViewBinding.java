/*
 * Binds a SearchActivity's toolbar, search view, recycler view, parent layout, ad container and
 * banner ad view from the root view. It also forwards every touch on the recycler view to
 * onTouchRecyclerView$app_release. The touch listener is the only thing registered, so unbind
 * removes just that, using the reference the constructor saved.
 */
package com.welvorio.welvorio.ui.activities;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.adstack.SEAdView;
import com.welvorio.welvorio.R;

public final class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  private View recyclerViewView;

  /**
   * Silences lint's accessibility warning about setting a touch listener without a performClick
   * path.
   */
  @SuppressLint("ClickableViewAccessibility")
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.recyclerView, "field 'recyclerView' and method 'onTouchRecyclerView$app_release'");
    target.recyclerView = Utils.castView(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    recyclerViewView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Every touch event is forwarded unfiltered, and the activity's boolean result decides
        // whether the list still handles the event itself.
        return target.onTouchRecyclerView$app_release(v, event);
      }
    });
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parentLayout'", ConstraintLayout.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.activity_search_ad_container, "field 'adContainer'", RelativeLayout.class);
    target.bannerAdView = Utils.findRequiredViewAsType(source, R.id.banner_ad_view, "field 'bannerAdView'", SEAdView.class);
  }

  /**
   * Only the touch listener is detached; the view fields on the activity stay assigned.
   */
  public void unbind() {

    this.recyclerViewView.setOnTouchListener(null);
  }
}
