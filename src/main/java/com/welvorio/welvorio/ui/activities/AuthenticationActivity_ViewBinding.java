/*
 * Wires an AuthenticationActivity to its layout. The constructor looks up each required view in
 * the given root, stores it in the activity's fields, and hooks up the continue button so that a
 * click calls onClickLoginOrCreate. unbind detaches that click listener again, so it depends on
 * the button reference the constructor saved.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.ui.views.AuthInputFieldView;
import com.welvorio.welvorio.ui.views.AuthProviderView;

public final class AuthenticationActivity_ViewBinding implements Unbinder {
  private AuthenticationActivity target;

  /**
   * Holds the continue button as a plain View so that unbind can remove its listener without going
   * through the activity's field.
   */
  private View continueButtonView;

  public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.facebookProviderView = Utils.findRequiredViewAsType(source, R.id.facebook_provider_view, "field 'facebookProviderView'", AuthProviderView.class);
    target.googleProviderView = Utils.findRequiredViewAsType(source, R.id.google_provider_view, "field 'googleProviderView'", AuthProviderView.class);
    target.emailField = Utils.findRequiredViewAsType(source, R.id.email_field, "field 'emailField'", AuthInputFieldView.class);
    View view;
    // The view is looked up once and used both for the typed field and for the listener. A missing
    // id, or a view that is not a Button, throws an exception naming the quoted field and method.
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueButton' and method 'onClickLoginOrCreate'");
    target.continueButton = Utils.castView(view, R.id.continue_button, "field 'continueButton'", Button.class);
    continueButtonView = view;
    // The debouncing listener drops a second click that arrives while the first is still being
    // handled, so a double tap calls onClickLoginOrCreate only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLoginOrCreate();
      }
    });
    target.finePrintTextView = Utils.findRequiredViewAsType(source, R.id.fine_print_text_view, "field 'finePrintTextView'", TextView.class);
  }

  public void unbind() {

    this.continueButtonView.setOnClickListener(null);
  }
}
