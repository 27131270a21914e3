/*
 * Binds an auth provider row by storing its icon, its title and its ConstraintLayout parent on the
 * view's fields, with no listeners. The view is kept so unbind can null all three fields.
 */
package com.welvorio.welvorio.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class AuthProviderView_ViewBinding implements Unbinder {
  private AuthProviderView target;

  public AuthProviderView_ViewBinding(AuthProviderView target, View source) {
    this.target = target;

    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.auth_provider_view_icon, "field 'iconImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.auth_provider_view_title, "field 'titleTextView'", TextView.class);
    // The parent layout is looked up by its own id, so source must contain a ConstraintLayout
    // child with that id; otherwise the lookup throws.
    target.layout = Utils.findRequiredViewAsType(source, R.id.auth_provider_view_parent, "field 'layout'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    AuthProviderView target = this.target;
    // Nulling the stored target first makes any later unbind throw here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconImageView = null;
    target.titleTextView = null;
    target.layout = null;
  }
}
