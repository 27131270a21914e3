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

  private View viewBackButton;

  private View viewProfileImageView;

  public UserProfileView_ViewBinding(final UserProfileView target, View source) {
    this.target = target;

    // One lookup serves both the backButton field and its click listener. findRequiredView throws
    // when the ID is absent.
    View view = Utils.findRequiredView(source, R.id.back_image_button, "field 'backButton' and method 'onClickBackButton$app_release'");
    target.backButton = Utils.b(view, R.id.back_image_button, "field 'backButton'", ImageButton.class);
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBackButton$app_release();
      }
    });
    // Logged-in and logged-out views are both bound at once, whatever the login state.
    target.loggedInLayout = Utils.d(source, R.id.logged_in_linearLayout, "field 'loggedInLayout'", LinearLayout.class);
    target.loggedOutImageView = Utils.d(source, R.id.logged_out_imageView, "field 'loggedOutImageView'", ImageView.class);
    // Profile picture taps are debounced like the back button, so a quick double tap reaches the
    // target once.
    view = Utils.findRequiredView(source, R.id.logged_in_profile_Picture_imageView, "field 'profileImageView' and method 'onClickProfileImageView$app_release'");
    target.profileImageView = Utils.b(view, R.id.logged_in_profile_Picture_imageView, "field 'profileImageView'", ImageView.class);
    viewProfileImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickProfileImageView$app_release();
      }
    });
    target.usernameTextView = Utils.d(source, R.id.logged_in_username_textView, "field 'usernameTextView'", TextView.class);
    target.displayNameTextView = Utils.d(source, R.id.logged_in_displayName_textView, "field 'displayNameTextView'", TextView.class);
  }
}
