/*
 * Binds the user profile view by storing its back button, its logged-in layout, its logged-out
 * image, its profile picture and its two name text views. It also sends debounced clicks on the
 * back button and the profile picture to handler methods on the view. Both clickable views are
 * kept so unbind can detach their listeners after nulling every field.
 */
package com.welvorio.welvorio.ui.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class UserProfileView_ViewBinding implements Unbinder {
  private UserProfileView target;

  /**
   * Views that carry click listeners are kept so unbind can remove them.
   */
  private View viewBackButton;

  private View viewProfileImageView;

  /**
   * target is final because the click listeners capture it.
   */
  public UserProfileView_ViewBinding(final UserProfileView target, View source) {
    this.target = target;

    // One lookup supplies both the backButton field and the view that gets the click listener, and
    // castView then checks that it is an ImageButton.
    View view = Utils.findRequiredView(source, R.id.back_image_button, "field 'backButton' and method 'onClickBackButton$app_release'");
    target.backButton = Utils.castView(view, R.id.back_image_button, "field 'backButton'", ImageButton.class);
    viewBackButton = view;
    // DebouncingOnClickListener drops a second tap that lands before it re-enables itself on the
    // next main-thread pass, so a double tap on back calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBackButton$app_release();
      }
    });
    // The logged-in layout and the logged-out image are separate views, and which one shows is
    // left to the profile view.
    target.loggedInLayout = Utils.findRequiredViewAsType(source, R.id.logged_in_linearLayout, "field 'loggedInLayout'", LinearLayout.class);
    target.loggedOutImageView = Utils.findRequiredViewAsType(source, R.id.logged_out_imageView, "field 'loggedOutImageView'", ImageView.class);
    // The profile picture is an ImageView made clickable by this listener, and tapping it calls
    // onClickProfileImageView$app_release.
    view = Utils.findRequiredView(source, R.id.logged_in_profile_Picture_imageView, "field 'profileImageView' and method 'onClickProfileImageView$app_release'");
    target.profileImageView = Utils.castView(view, R.id.logged_in_profile_Picture_imageView, "field 'profileImageView'", ImageView.class);
    viewProfileImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickProfileImageView$app_release();
      }
    });
    target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.logged_in_username_textView, "field 'usernameTextView'", TextView.class);
    target.displayNameTextView = Utils.findRequiredViewAsType(source, R.id.logged_in_displayName_textView, "field 'displayNameTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    UserProfileView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the stored target first makes any later unbind throw above.
    this.target = null;

    target.backButton = null;
    target.loggedInLayout = null;
    target.loggedOutImageView = null;
    target.profileImageView = null;
    target.usernameTextView = null;
    target.displayNameTextView = null;

    // Detaching both listeners drops the anonymous classes that captured the profile view.
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
    viewProfileImageView.setOnClickListener(null);
    viewProfileImageView = null;
  }
}
