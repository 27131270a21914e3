/*
 * Binds a ResetPasswordActivity's toolbar, new and confirm password inputs, error text and save
 * button from the root view. A click on the save button calls onClickSaveNewPassword. The click
 * goes through a debouncing listener, so repeated quick taps trigger one call. unbind clears that
 * listener through the saved button reference.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  private View saveNewPasswordButtonView;

  public ResetPasswordActivity_ViewBinding(ResetPasswordActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Both password inputs are plain EditText views here, unlike the AuthInputFieldView used on
    // the registration screen.
    target.newPasswordField = Utils.findRequiredViewAsType(source, R.id.new_password, "field 'newPasswordField'", EditText.class);
    target.confirmPassField = Utils.findRequiredViewAsType(source, R.id.confirm_new_password, "field 'confirmPassField'", EditText.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_text_view, "field 'errorTextView'", TextView.class);
    View view;
    // The single lookup serves both the typed field and the listener. A missing id or a non-Button
    // view throws with the quoted description.
    view = Utils.findRequiredView(source, R.id.save_new_password_button, "field 'saveNewPasswordButton' and method 'onClickSaveNewPassword'");
    target.saveNewPasswordButton = Utils.castView(view, R.id.save_new_password_button, "field 'saveNewPasswordButton'", Button.class);
    saveNewPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSaveNewPassword();
      }
    });
  }

  public void unbind() {

    this.saveNewPasswordButtonView.setOnClickListener(null);
  }
}
