package com.welvorio.welvorio;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.welvorio.welvorio.ui.activities.ResetPasswordActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The link registry DeepLinkDispatch would generate for the app's links: the password-reset link
 * an email carries, {@code <website>/reset-password/<uuid>/<user-token>}, opens
 * ResetPasswordActivity. The delegate puts the path parts into the extras under "uuid" and
 * "user-token", and the whole link under "deep_link_uri".
 *
 * <p>The scheme and host are those of the website_url setting (res/values/settings.xml) and of
 * DeepLinkActivity's intent filter; a port is not compared. Keep the three in step.
 */
public final class ActivityDeepLinkHandler implements Parser {
  public static final List<DeepLinkEntry> REGISTRY = Collections.unmodifiableList(Arrays.asList(
      new DeepLinkEntry("https://standin.localhost/reset-password/{uuid}/{user-token}", DeepLinkEntry.Type.CLASS, ResetPasswordActivity.class, null)
  ));

  @Override
  public DeepLinkEntry parseUri(String uri) {
    for (DeepLinkEntry entry : REGISTRY) {
      if (entry.matches(uri)) {
        return entry;
      }
    }
    return null;
  }
}
