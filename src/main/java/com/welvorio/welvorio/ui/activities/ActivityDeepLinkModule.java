/*
 * Builds a DeepLinkDispatch delegate whose only registry is the given handler, passed as a
 * one-element list.
 */
package com.welvorio.welvorio.ui.activities;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;
import com.welvorio.welvorio.ActivityDeepLinkHandler;

import java.util.Arrays;

public final class ActivityDeepLinkModule extends BaseDeepLinkDelegate {
  public ActivityDeepLinkModule(ActivityDeepLinkHandler handler) {
    super(Arrays.asList(handler));
  }
}
