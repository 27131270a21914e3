// Stand-in for the Amazon Publisher Services (APS/DTB) SDK (com.amazon.device.ads), written for this project: an ad service that finds no ad.
package com.amazon.device.ads;

public class DTBAdRequest {
    public void setSizes(DTBAdSize... sizes) {
    }

    /** No bid is found: the callback hears a failure at once. */
    public void loadAd(DTBAdCallback callback) {
        callback.onFailure(new AdError("No ad found"));
    }

    public void stop() {
    }
}
