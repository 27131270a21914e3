/*
 * Binds a CommentsActivity's toolbar and parent layout, and sends clicks on the add-comment button
 * to onClickAddCommentButton$app_release. The button is kept only in this binding, so unbind can
 * later clear its click listener.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class CommentsActivity_ViewBinding implements Unbinder {
  private CommentsActivity target;

  private View addCommentButtonView;

  public CommentsActivity_ViewBinding(CommentsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.parentConstraint = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'parentConstraint'", ConstraintLayout.class);
    View view;
    // The add button is required even though the activity keeps no field for it. If the layout
    // lacks it, construction throws.
    view = Utils.findRequiredView(source, R.id.addCommentButton, "method 'onClickAddCommentButton$app_release'");
    addCommentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAddCommentButton$app_release();
      }
    });
  }

  /**
   * Removes only the click listener; the toolbar and layout fields stay assigned on the activity.
   */
  public void unbind() {

    this.addCommentButtonView.setOnClickListener(null);
  }
}
