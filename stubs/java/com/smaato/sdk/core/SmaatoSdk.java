// Stand-in for the Smaato SDK (com.smaato.sdk.core), written for this project: an ad service that finds no ad.
package com.smaato.sdk.core;

import android.app.Application;

public class SmaatoSdk {
    public static void init(Application application, String publisherId) {
    }

    public static void setGPSEnabled(boolean enabled) {
    }
}
