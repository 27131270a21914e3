/*
 * Assigns an ExerciseDetailActivity its parent layout, toolbar and ViewPager from the given root
 * view. Each lookup is required and throws if the id is missing or points at the wrong view type.
 * With no listeners attached, unbind is empty.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class ExerciseDetailActivity_ViewBinding implements Unbinder {
  private ExerciseDetailActivity target;

  public ExerciseDetailActivity_ViewBinding(ExerciseDetailActivity target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'parentLayout'", ConstraintLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  public void unbind() {

  }
}
