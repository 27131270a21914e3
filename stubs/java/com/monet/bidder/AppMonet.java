// Stand-in for the AppMonet SDK (MoPub flavour, com.monet.bidder), written for this project: a bidder that finds no bid.
package com.monet.bidder;

import android.app.Application;
import android.webkit.ValueCallback;

import com.mopub.mobileads.MoPubView;

public class AppMonet {
    public static void init(Application application) {
    }

    /** No bid is found: the view comes back unchanged, at once. */
    public static void addBids(MoPubView view, int timeoutMs, ValueCallback<MoPubView> callback) {
        callback.onReceiveValue(view);
    }
}
