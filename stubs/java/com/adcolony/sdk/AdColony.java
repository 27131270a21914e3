// Stand-in for the AdColony SDK (com.adcolony.sdk), written for this project: an ad service that finds no ad.
package com.adcolony.sdk;

import android.app.Application;

public class AdColony {
    public static boolean configure(Application application, String appId, String... zoneIds) {
        return true;
    }
}
