// Stand-in for the AppNexus PriceCheck SDK for MoPub, written for this project: a bidder that finds no bid.
package com.appnexus.pricecheck.adserver.mopub;

import com.mopub.mobileads.MoPubView;

public class PriceCheckForMoPubBanner {
    /** No bid is found, so nothing is attached to the view. */
    public static void attachTopBid(MoPubView view, String adUnitId) {
    }

    public static void detachUsedBid(MoPubView view) {
    }
}
