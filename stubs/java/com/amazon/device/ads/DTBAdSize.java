// Stand-in for the Amazon Publisher Services (APS/DTB) SDK (com.amazon.device.ads), written for this project: an ad service that finds no ad.
package com.amazon.device.ads;

public class DTBAdSize {
    public DTBAdSize(int width, int height, String slotUUID) {
    }

    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(0, 0, slotUUID);
        }
    }
}
