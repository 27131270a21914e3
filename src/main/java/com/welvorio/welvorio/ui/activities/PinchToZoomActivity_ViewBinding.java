/*
 * Binds a PinchToZoomActivity's parent layout and zoomable image view, and routes clicks on the
 * back button to onClickBackButton$app_release. The back button is reached only through the
 * reference this binding saves, which unbind uses to remove the listener.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jsibbold.zoomage.ZoomageView;
import com.welvorio.welvorio.R;

public final class PinchToZoomActivity_ViewBinding implements Unbinder {
  private PinchToZoomActivity target;

  private View backButtonView;

  public PinchToZoomActivity_ViewBinding(PinchToZoomActivity target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.activity_pinch_to_zoom_parent_layout, "field 'parentLayout'", ConstraintLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.activity_pinch_to_zoom_zoomageView, "field 'imageView'", ZoomageView.class);
    View view;
    // This lookup is required, so a layout without the back button id makes the constructor throw
    // before the listener is attached.
    view = Utils.findRequiredView(source, R.id.activity_pinch_to_zoom_backButton, "method 'onClickBackButton$app_release'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackButton$app_release();
      }
    });
  }

  public void unbind() {

    this.backButtonView.setOnClickListener(null);
  }
}
