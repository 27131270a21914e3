/*
 * Gives a ScanActivity its toolbar, camera preview, banner ad view, ad container and graphic
 * overlay from the root view. All five lookups are required, so a layout missing one throws at
 * construction. No listeners are set, so unbind is empty.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.adstack.SEAdView;
import com.welvorio.welvorio.R;
import com.welvorio.welvorio.external.camera.CameraSourcePreview;
import com.welvorio.welvorio.external.camera.GraphicOverlay;

public final class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The camera preview and the overlay are stored in the activity's fields mPreview and
    // mGraphicOverlay.
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'mPreview'", CameraSourcePreview.class);
    target.bannerAdView = Utils.findRequiredViewAsType(source, R.id.banner_ad_view, "field 'bannerAdView'", SEAdView.class);
    target.adContainer = Utils.findRequiredViewAsType(source, R.id.activity_scan_ad_container, "field 'adContainer'", RelativeLayout.class);
    target.mGraphicOverlay = Utils.findRequiredViewAsType(source, R.id.graphicOverlay, "field 'mGraphicOverlay'", GraphicOverlay.class);
  }

  public void unbind() {

  }
}
