/*
 * Binds the table-of-contents fragment's recycler view and no-content layout, and routes every
 * touch on the recycler view to the fragment's handler. The recycler view is also kept here so
 * unbind can detach that touch listener.
 */
package com.welvorio.welvorio.ui.fragments;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class TableOfContentFragment_ViewBinding implements Unbinder {
  /**
   * Holds the view that carries the touch listener from the constructor until unbind.
   */
  private View recyclerViewTouchView;

  /**
   * The lint suppression covers setting a touch listener that does not call performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public TableOfContentFragment_ViewBinding(TableOfContentFragment tableOfContentFragment,
      View view) {
    View recyclerView = Utils.findRequiredView(view, R.id.fragment_chapter_section_recyclerView, "field 'recyclerView' and method 'onTouchRecyclerView$app_release'");
    tableOfContentFragment.recyclerView = Utils.castView(recyclerView, R.id.fragment_chapter_section_recyclerView, "field 'recyclerView'", RecyclerView.class);
    recyclerViewTouchView = recyclerView;
    recyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent event) {
        // The handler's boolean is returned unchanged; true consumes the event, so the recycler
        // view's own touch handling does not run for it.
        return tableOfContentFragment.onTouchRecyclerView$app_release(view, event);
      }
    });
    tableOfContentFragment.noContentLayout = Utils.findRequiredViewAsType(view, R.id.fragment_chapter_section_noContentLayout, "field 'noContentLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Must run only once, because afterwards the field is null and a second call throws
    // NullPointerException.
    recyclerViewTouchView.setOnTouchListener(null);
    recyclerViewTouchView = null;
  }
}
