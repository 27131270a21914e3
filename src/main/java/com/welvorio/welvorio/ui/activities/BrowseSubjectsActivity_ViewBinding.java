/*
 * Fills a BrowseSubjectsActivity's toolbar, recycler view and parent layout fields from the given
 * root view. Each id is required, so a missing one throws during construction, and unbind has no
 * work to do.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class BrowseSubjectsActivity_ViewBinding implements Unbinder {
  private BrowseSubjectsActivity target;

  public BrowseSubjectsActivity_ViewBinding(BrowseSubjectsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The parent layout comes from the constraint_layout id, not from a parent_layout id.
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'parentLayout'", ConstraintLayout.class);
  }

  public void unbind() {

  }
}
