/*
 * Binds the network view by storing its title text, its image and its subtitle text on its fields.
 * The view is kept so unbind can null those three fields, and a second unbind throws.
 */
package com.welvorio.welvorio.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class NetworkView_ViewBinding implements Unbinder {
  private NetworkView target;

  public NetworkView_ViewBinding(NetworkView target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if its id is absent under source
    // or the view has another type, so a layout change that drops one of these ids fails here.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.network_view_titleTextView, "field 'titleTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.network_view_imageView, "field 'imageView'", ImageView.class);
    target.subTitleTextView = Utils.findRequiredViewAsType(source, R.id.network_view_subtitleTextView, "field 'subTitleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    NetworkView target = this.target;
    // The stored target is read and then nulled before the fields are cleared, which makes a
    // second call fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.imageView = null;
    target.subTitleTextView = null;
  }
}
