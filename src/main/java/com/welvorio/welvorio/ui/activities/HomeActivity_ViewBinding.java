/*
 * Gives a HomeActivity its toolbar, main layout and bottom navigation bar from the root view. All
 * three are required, so a layout missing any of them fails at construction. unbind is empty
 * because nothing is registered.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welvorio.welvorio.R;

public final class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_home_toolbar, "field 'toolbar'", Toolbar.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'mainLayout'", ConstraintLayout.class);
    // Only the bar itself is bound here; no item selection listener is set.
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.activity_home_bottom_navigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
  }

  public void unbind() {

  }
}
