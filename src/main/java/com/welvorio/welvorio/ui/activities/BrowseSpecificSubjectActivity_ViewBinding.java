/*
 * Binds a BrowseSpecificSubjectActivity's toolbar, search view, recycler view and parent layout
 * from a root view. It also forwards every touch on the recycler view to the activity's
 * onTouchRecyclerView$app_release. unbind removes that touch listener through the reference the
 * constructor saved.
 */
package com.welvorio.welvorio.ui.activities;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BrowseSpecificSubjectActivity_ViewBinding implements Unbinder {
  private BrowseSpecificSubjectActivity target;

  /**
   * Keeps the recycler view as a plain View so that unbind can clear its touch listener.
   */
  private View recyclerViewView;

  /**
   * The lint warning is suppressed because a touch listener is set on the list without a matching
   * performClick call.
   */
  @SuppressLint("ClickableViewAccessibility")
  public BrowseSpecificSubjectActivity_ViewBinding(BrowseSpecificSubjectActivity target,
      View source) {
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
        // The activity's return value is passed straight back, so returning true consumes the
        // event and the RecyclerView does not handle it itself.
        return target.onTouchRecyclerView$app_release(v, event);
      }
    });
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parentLayout'", ConstraintLayout.class);
  }

  public void unbind() {

    this.recyclerViewView.setOnTouchListener(null);
  }
}
