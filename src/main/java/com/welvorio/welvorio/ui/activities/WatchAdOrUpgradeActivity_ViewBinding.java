/*
 * Binds a WatchAdOrUpgradeActivity to its layout. It stores the parent ConstraintLayout into the
 * activity and wires the upgrade and watch-ad views so their clicks call the activity's remove-ads
 * and watch-ads handlers. unbind reverses this once and throws if called again.
 */
package com.welvorio.welvorio.ui.activities;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvorio.welvorio.R;

public final class WatchAdOrUpgradeActivity_ViewBinding implements Unbinder {
    private WatchAdOrUpgradeActivity target;
    private View watchAdView;
    private View upgradeView;

    public WatchAdOrUpgradeActivity_ViewBinding(final WatchAdOrUpgradeActivity watchAdOrUpgradeActivity, View view) {
        this.target = watchAdOrUpgradeActivity;
        // Throws if the id is missing under view or the view found is not a ConstraintLayout.
        watchAdOrUpgradeActivity.parentLayout = Utils.findRequiredViewAsType(view, R.id.activity_watch_ad_or_upgrade_parent_layout, "field 'parentLayout'", ConstraintLayout.class);
        View upgrade = Utils.findRequiredView(view, R.id.activity_watch_ad_or_upgrade_upgradeTextView, "method 'onClickRemoveAds$app_release'");
        this.upgradeView = upgrade;
        // Clicks on the upgrade view go to the remove-ads handler; debounced so a rapid double tap
        // fires it once.
        upgrade.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                watchAdOrUpgradeActivity.onClickRemoveAds$app_release();
            }
        });
        View watchAd = Utils.findRequiredView(view, R.id.activity_watch_ad_or_upgrade_watchAdTextView, "method 'onClickWatchAds$app_release'");
        this.watchAdView = watchAd;
        watchAd.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                watchAdOrUpgradeActivity.onClickWatchAds$app_release();
            }
        });
    }

    @Override
    public void unbind() {
        WatchAdOrUpgradeActivity watchAdOrUpgradeActivity = this.target;
        // A null target means unbind already ran, so a second call throws here.
        if (watchAdOrUpgradeActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        watchAdOrUpgradeActivity.parentLayout = null;
        // Detaching the listeners drops their captured reference to the activity, so these views
        // no longer keep it reachable.
        this.upgradeView.setOnClickListener(null);
        this.upgradeView = null;
        this.watchAdView.setOnClickListener(null);
        this.watchAdView = null;
    }
}
