/*
 * Sets a PolicyActivity's toolbar and WebView fields from the given root view, throwing if either
 * id is missing. Nothing is registered, so unbind is empty.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class PolicyActivity_ViewBinding implements Unbinder {
  private PolicyActivity target;

  public PolicyActivity_ViewBinding(PolicyActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.activity_policy_web_view, "field 'webView'", WebView.class);
  }

  public void unbind() {

  }
}
