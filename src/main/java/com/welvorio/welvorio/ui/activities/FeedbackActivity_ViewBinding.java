/*
 * Fills a FeedbackActivity's parent layout, toolbar and two text inputs from the given root view:
 * one input for an email address and one for the feedback text. No listeners are set, so unbind
 * does nothing.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.activity_feedback_parent_layout, "field 'parentLayout'", ConstraintLayout.class);
    // The toolbar id here is specific to this activity, unlike the plain toolbar id that several
    // other bindings in this package use.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_feedback_toolbar, "field 'toolbar'", Toolbar.class);
    target.emailAddressEditText = Utils.findRequiredViewAsType(source, R.id.activity_feedback_emailAddressEditText, "field 'emailAddressEditText'", EditText.class);
    target.feedbackEditText = Utils.findRequiredViewAsType(source, R.id.activity_feedback_feedbackEditText, "field 'feedbackEditText'", EditText.class);
  }

  public void unbind() {

  }
}
