// Stand-in for the Amazon Publisher Services (APS/DTB) SDK (com.amazon.device.ads), written for this project: an ad service that finds no ad.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
