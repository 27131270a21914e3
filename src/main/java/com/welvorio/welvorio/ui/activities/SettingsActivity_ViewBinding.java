/*
 * Connects the settings screen's layout to a SettingsActivity. The constructor finds each view by
 * id under the given root, stores typed references in the activity's fields, and attaches click
 * listeners that forward to the activity's handler methods. It keeps its own references to the
 * seven clickable views so unbind can detach their listeners later. unbind must follow the
 * constructor exactly once: it nulls the activity's fields, removes every listener and drops its
 * own references.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;
import com.welvorio.welvorio.ui.views.UserProfileView;

public final class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null value marks the bindings as already
   * cleared, so a second unbind throws.
   */
  private SettingsActivity settingsActivity;

  /**
   * Kept only so unbind can reach the view and remove its listener.
   */
  private View seeAllPlansButtonView;

  private View logInButtonView;

  private View logOutButtonView;

  /**
   * This view and the three below it are bound only for their click listeners; the activity gets
   * no field for them.
   */
  private View feedbackButtonView;

  private View termsOfServiceButtonView;

  private View privacyPolicyButtonView;

  private View doNotSellButtonView;

  /**
   * Each lookup throws if the id is absent under view, and the quoted description names the field
   * or method in that error. A missing view stops binding partway, and the fields bound before it
   * stay set.
   */
  public SettingsActivity_ViewBinding(SettingsActivity settingsActivity, View view) {
    this.settingsActivity = settingsActivity;
    settingsActivity.profileView = Utils.findRequiredViewAsType(view, R.id.activity_settings_profile_view, "field 'profileView'", UserProfileView.class);
    // findRequiredView and castView are split so the untyped View can be kept for unbind; castView
    // throws if the view is not a Button.
    View seeAllPlans = Utils.findRequiredView(view, R.id.activity_settings_see_all_plans_button, "field 'seeAllPlansButton' and method 'onClickSeeAllPlansButton$app_release'");
    settingsActivity.seeAllPlansButton = Utils.castView(seeAllPlans, R.id.activity_settings_see_all_plans_button, "field 'seeAllPlansButton'", Button.class);
    seeAllPlansButtonView = seeAllPlans;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a fast double tap calls the handler once.
    seeAllPlans.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        settingsActivity.onClickSeeAllPlansButton$app_release();
      }
    });
    View logIn = Utils.findRequiredView(view, R.id.activity_settings_login_button, "field 'logInButton' and method 'onClickLogInButton$app_release'");
    settingsActivity.logInButton = Utils.castView(logIn, R.id.activity_settings_login_button, "field 'logInButton'", Button.class);
    logInButtonView = logIn;
    logIn.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        settingsActivity.onClickLogInButton$app_release();
      }
    });
    View logOut = Utils.findRequiredView(view, R.id.activity_settings_logout_button, "field 'logOutButton' and method 'onClickLogOutButton$app_release'");
    settingsActivity.logOutButton = Utils.castView(logOut, R.id.activity_settings_logout_button, "field 'logOutButton'", Button.class);
    logOutButtonView = logOut;
    logOut.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        settingsActivity.onClickLogOutButton$app_release();
      }
    });
    // Views that get no listener use findRequiredViewAsType, which does the lookup and the type
    // check in one step.
    settingsActivity.appVersionTextView = Utils.findRequiredViewAsType(view, R.id.app_version_text_view, "field 'appVersionTextView'", TextView.class);
    settingsActivity.mainLayout = Utils.findRequiredViewAsType(view, R.id.constraint_layout, "field 'mainLayout'", ConstraintLayout.class);
    // Bound for its listener alone, so it needs no cast.
    View feedback = Utils.findRequiredView(view, R.id.activity_settings_feedback_button, "method 'onClickFeedbackButton$app_release'");
    feedbackButtonView = feedback;
    feedback.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        settingsActivity.onClickFeedbackButton$app_release();
      }
    });
    View termsOfService = Utils.findRequiredView(view, R.id.activity_settings_terms_service_button, "method 'onClickTermsOfServiceButton$app_release'");
    termsOfServiceButtonView = termsOfService;
    termsOfService.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        settingsActivity.onClickTermsOfServiceButton$app_release();
      }
    });
    View privacyPolicy = Utils.findRequiredView(view, R.id.activity_settings_privacy_policy_button, "method 'onClickPrivacyPolicyButton$app_release'");
    privacyPolicyButtonView = privacyPolicy;
    privacyPolicy.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        settingsActivity.onClickPrivacyPolicyButton$app_release();
      }
    });
    View doNotSell = Utils.findRequiredView(view, R.id.activity_settings_dnsmi_button, "method 'onClickDoNotSellMyInfoButton$app_release'");
    doNotSellButtonView = doNotSell;
    doNotSell.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        settingsActivity.onClickDoNotSellMyInfoButton$app_release();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity settingsActivity = this.settingsActivity;
    // A second call finds the field already null and throws instead of touching the views again.
    if (settingsActivity == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the view work, so the guard above also trips if a later step throws and
    // unbind is retried.
    this.settingsActivity = null;

    settingsActivity.profileView = null;
    settingsActivity.seeAllPlansButton = null;
    settingsActivity.logInButton = null;
    settingsActivity.logOutButton = null;
    settingsActivity.appVersionTextView = null;
    settingsActivity.mainLayout = null;

    // Each listener captures the activity, so removing it stops a view that outlives the activity
    // from keeping the activity reachable.
    seeAllPlansButtonView.setOnClickListener(null);
    seeAllPlansButtonView = null;
    logInButtonView.setOnClickListener(null);
    logInButtonView = null;
    logOutButtonView.setOnClickListener(null);
    logOutButtonView = null;
    feedbackButtonView.setOnClickListener(null);
    feedbackButtonView = null;
    termsOfServiceButtonView.setOnClickListener(null);
    termsOfServiceButtonView = null;
    privacyPolicyButtonView.setOnClickListener(null);
    privacyPolicyButtonView = null;
    doNotSellButtonView.setOnClickListener(null);
    doNotSellButtonView = null;
  }
}
