/*
 * Assigns a RecoverPasswordActivity its toolbar, email input, error text, reset button and
 * greeting text from the root view. The reset button is only stored and gets no click handler
 * here, so unbind is empty.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.ui.views.AuthInputFieldView;

public final class RecoverPasswordActivity_ViewBinding implements Unbinder {
  private RecoverPasswordActivity target;

  public RecoverPasswordActivity_ViewBinding(RecoverPasswordActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // Uses the same email_field id that the authentication binding reads, but stores the view in a
    // field named emailInputFieldView.
    target.emailInputFieldView = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'emailInputFieldView'", AuthInputFieldView.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_text_view, "field 'errorTextView'", TextView.class);
    target.resetPasswordButton = Utils.findRequiredViewAsType(source, R.id.reset_password_button, "field 'resetPasswordButton'", Button.class);
    target.greetingTextView = Utils.findRequiredViewAsType(source, R.id.greeting_text_view, "field 'greetingTextView'", TextView.class);
  }

  public void unbind() {

  }
}
