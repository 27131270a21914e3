// Stand-in for the ironSource SDK (com.ironsource.mediationsdk), written for this project: an ad service that finds no ad.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void setMetaData(String key, String value) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
