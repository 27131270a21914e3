/*
 * Connects a RemoveAdsActivity to its inflated layout. The constructor looks up the parent layout
 * and four clickable views under the given root, stores the layout into the activity and routes
 * each view's clicks to a matching activity method. The views are kept in fields only so that
 * unbind can later detach their listeners. Construct once per layout, then call unbind once; a
 * second call throws.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class RemoveAdsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which treats null here as its already-cleared
     * marker.
     */
    private RemoveAdsActivity target;
    private View backButtonView;
    private View buyProView;
    private View restorePurchasesView;
    private View privacyPolicyView;

    public RemoveAdsActivity_ViewBinding(final RemoveAdsActivity removeAdsActivity, View view) {
        this.target = removeAdsActivity;
        // Throws, naming parentLayout, if the id is absent under view or the view found is not a
        // ConstraintLayout, so a layout mismatch fails at bind time rather than as a later null.
        removeAdsActivity.parentLayout = Utils.findRequiredViewAsType(view, R.id.activity_remove_ads_parent_layout, "field 'parentLayout'", ConstraintLayout.class);
        // The description string only feeds the error message thrown when the id is missing.
        View backButton = Utils.findRequiredView(view, R.id.activity_remove_ads_backButton, "method 'onClickBackButton$app_release'");
        this.backButtonView = backButton;
        // DebouncingOnClickListener drops repeat clicks that arrive before its reset runs, so a
        // quick double tap calls the handler once.
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                removeAdsActivity.onClickBackButton$app_release();
            }
        });
        View buyPro = Utils.findRequiredView(view, R.id.activity_remove_ads_buyProTextView, "method 'onClickBuyPro$app_release'");
        this.buyProView = buyPro;
        buyPro.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                removeAdsActivity.onClickBuyPro$app_release();
            }
        });
        View restorePurchases = Utils.findRequiredView(view, R.id.activity_remove_ads_restorePurchasesTextView, "method 'onClickRestorePurchase$app_release'");
        this.restorePurchasesView = restorePurchases;
        restorePurchases.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                removeAdsActivity.onClickRestorePurchase$app_release();
            }
        });
        // Same lookup, store and route pattern as the back button, for the privacy policy view.
        View privacyPolicy = Utils.findRequiredView(view, R.id.activity_remove_ads_privacyPolicyTextView, "method 'onClickPrivacyPolicy$app_release'");
        this.privacyPolicyView = privacyPolicy;
        privacyPolicy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                removeAdsActivity.onClickPrivacyPolicy$app_release();
            }
        });
    }

    @Override
    public void unbind() {
        RemoveAdsActivity removeAdsActivity = this.target;
        // A null target means unbind already ran, so a second call fails here instead of touching
        // the cleared view fields.
        if (removeAdsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        removeAdsActivity.parentLayout = null;
        // Removing each listener matters because the anonymous listeners capture the activity, and
        // the view would otherwise keep it reachable.
        this.backButtonView.setOnClickListener(null);
        this.backButtonView = null;
        this.buyProView.setOnClickListener(null);
        this.buyProView = null;
        this.restorePurchasesView.setOnClickListener(null);
        this.restorePurchasesView = null;
        this.privacyPolicyView.setOnClickListener(null);
        this.privacyPolicyView = null;
    }
}
