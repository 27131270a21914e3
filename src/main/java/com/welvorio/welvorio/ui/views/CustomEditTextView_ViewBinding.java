/*
 * Binds a custom edit text by storing its two icons, its EditText and its ConstraintLayout
 * container on the view, and loads a border drawable from resources into the view. Unbind clears
 * only the four looked-up views.
 */
package com.welvorio.welvorio.ui.views;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class CustomEditTextView_ViewBinding implements Unbinder {
  private CustomEditTextView target;

  public CustomEditTextView_ViewBinding(CustomEditTextView target, View source) {
    this.target = target;

    target.leftIcon = Utils.findRequiredViewAsType(source, R.id.left_icon, "field 'leftIcon'", ImageView.class);
    target.rightIcon = Utils.findRequiredViewAsType(source, R.id.right_icon, "field 'rightIcon'", ImageView.class);
    target.inputEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_view, "field 'inputEditText'", EditText.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.custom_edit_text_view_container, "field 'layout'", ConstraintLayout.class);
    // The drawable is resolved through the source view's context, so it follows that context's
    // theme and resources.
    Context context = source.getContext();
    target.borderShape = ContextCompat.getDrawable(context, R.drawable.gray_view_border_shape);
  }

  @Override
  public void unbind() {
    CustomEditTextView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored target first makes a repeated unbind throw here.
    this.target = null;

    // borderShape is a drawable, not a looked-up view, and unbind leaves it set.
    target.leftIcon = null;
    target.rightIcon = null;
    target.inputEditText = null;
    target.layout = null;
  }
}
