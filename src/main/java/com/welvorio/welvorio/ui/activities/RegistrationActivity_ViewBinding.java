/*
 * Connects a RegistrationActivity to its layout. It stores the toolbar, greeting, password field,
 * forgotten-password text, fine print, register button and check box in the activity. Clicks on
 * the register button go to onClickSubmit and clicks on the check box go to onClickCheckbox, both
 * through debouncing listeners. unbind removes the two listeners through the references the
 * constructor saved.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.ui.views.AuthInputFieldView;

public final class RegistrationActivity_ViewBinding implements Unbinder {
  private RegistrationActivity target;

  private View registerButtonView;

  /**
   * The check box is kept as a plain View so that unbind can clear its listener.
   */
  private View checkBoxView;

  public RegistrationActivity_ViewBinding(RegistrationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.greetingTextView = Utils.findRequiredViewAsType(source, R.id.greeting_text_view, "field 'greetingTextView'", TextView.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.password_field, "field 'passwordField'", AuthInputFieldView.class);
    target.forgetPasswordTextView = Utils.findRequiredViewAsType(source, R.id.forget_password_text_view, "field 'forgetPasswordTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.register_button, "field 'registerButton' and method 'onClickSubmit'");
    target.registerButton = Utils.castView(view, R.id.register_button, "field 'registerButton'", Button.class);
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubmit();
      }
    });
    target.finePrintTextView = Utils.findRequiredViewAsType(source, R.id.fine_print_text_view, "field 'finePrintTextView'", TextView.class);
    // The check box is looked up once and used both for the typed field and for the click handler.
    view = Utils.findRequiredView(source, R.id.check_box_button, "field 'checkBox' and method 'onClickCheckbox'");
    target.checkBox = Utils.castView(view, R.id.check_box_button, "field 'checkBox'", CheckBox.class);
    checkBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is cast to CheckBox before it is handed over, so the activity receives
        // the check box itself. A view of any other type would throw here.
        target.onClickCheckbox(Utils.castParam(v, "doClick", 0, "onClickCheckbox", 0, CheckBox.class));
      }
    });
  }

  /**
   * Only the two click listeners are removed; every bound field on the activity stays assigned.
   */
  public void unbind() {

    this.registerButtonView.setOnClickListener(null);
    this.checkBoxView.setOnClickListener(null);
  }
}
