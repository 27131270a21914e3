/*
 * Stores a display box's text view and image view, found by the ids textView and imageView, on its
 * txtView and imgView fields, and unbind nulls them again.
 */
package com.welvorio.welvorio.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class DisplayBox_ViewBinding implements Unbinder {
  private DisplayBox target;

  public DisplayBox_ViewBinding(DisplayBox target, View source) {
    this.target = target;

    target.txtView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'txtView'", TextView.class);
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imgView'", ImageView.class);
  }

  @Override
  public void unbind() {
    DisplayBox target = this.target;
    // The target is cleared before the fields, so calling unbind twice throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtView = null;
    target.imgView = null;
  }
}
