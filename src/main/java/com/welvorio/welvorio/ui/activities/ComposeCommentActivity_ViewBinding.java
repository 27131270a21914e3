/*
 * Sets a ComposeCommentActivity's toolbar and text editor fields from the root view, and makes a
 * click on the submit button call onClickSubmitButton$app_release. unbind undoes only the click
 * listener, leaving the view fields set on the activity.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class ComposeCommentActivity_ViewBinding implements Unbinder {
  private ComposeCommentActivity target;

  private View submitButtonView;

  public ComposeCommentActivity_ViewBinding(ComposeCommentActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.composeEditText = Utils.findRequiredViewAsType(source, R.id.composeEditText, "field 'composeEditText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.submitButton, "method 'onClickSubmitButton$app_release'");
    submitButtonView = view;
    // The listener is debouncing, so a quick double tap on submit reaches the activity once rather
    // than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubmitButton$app_release();
      }
    });
  }

  public void unbind() {

    this.submitButtonView.setOnClickListener(null);
  }
}
