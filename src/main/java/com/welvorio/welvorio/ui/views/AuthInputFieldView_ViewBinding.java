/*
 * Wires an auth input field to its custom edit text and its error text view, and keeps the field
 * so unbind can later null both references.
 */
package com.welvorio.welvorio.ui.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class AuthInputFieldView_ViewBinding implements Unbinder {
  private AuthInputFieldView target;

  public AuthInputFieldView_ViewBinding(AuthInputFieldView target, View source) {
    this.target = target;

    // Throws IllegalStateException naming the field if the id is missing under source or the view
    // is not a CustomEditTextView.
    target.inputView = Utils.findRequiredViewAsType(source, R.id.custom_edit_text_view, "field 'inputView'", CustomEditTextView.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_text_view, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthInputFieldView target = this.target;
    // The target is cleared before the fields, so a second unbind finds null here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputView = null;
    target.errorTextView = null;
  }
}
