package com.welvorio;

import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.monet.bidder.AppMonet;

public class WelvorioApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // AppMonet is initialised once here, before any adapter calls AppMonet.addBids.
        AppMonet.init(this);
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
