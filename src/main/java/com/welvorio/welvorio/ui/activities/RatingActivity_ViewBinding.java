/*
 * Fills a RatingActivity's toolbar, parent layout, average text view and scale rating bar from the
 * root view. Each lookup is required, so a missing id or a wrong view type throws. unbind has
 * nothing to undo because no listeners are set.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.willy.ratingbar.ScaleRatingBar;

public final class RatingActivity_ViewBinding implements Unbinder {
  private RatingActivity target;

  public RatingActivity_ViewBinding(RatingActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The parentConstraint field is filled from the parent_layout id.
    target.parentConstraint = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'parentConstraint'", ConstraintLayout.class);
    target.averageTextView = Utils.findRequiredViewAsType(source, R.id.averageTxtView, "field 'averageTextView'", TextView.class);
    target.scaleRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'scaleRatingBar'", ScaleRatingBar.class);
  }

  public void unbind() {

  }
}
