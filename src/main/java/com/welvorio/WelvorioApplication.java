package com.welvorio;

import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;
import android.webkit.WebView;

import com.monet.bidder.AppMonet;
import com.welvorio.welvorio.AppModulesKt;
import com.welvorio.welvorio.analytics.ElektraController;
import com.welvorio.welvorio.libs.CrashlyticsTree;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.context.GlobalContext;
import org.koin.core.context.GlobalContextExtKt;
import org.koin.java.KoinJavaComponent;

import kotlin.Unit;
import timber.log.Timber;

public class WelvorioApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The app's log tree: warnings and errors go to Crashlytics.
        Timber.plant(new CrashlyticsTree());

        // AppMonet is initialised once here, before any adapter calls AppMonet.addBids.
        AppMonet.init(this);
        // WebView content can be inspected over the debug bridge only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // The Kotlin app's graph, then the analytics session that every screen's page view needs.
        GlobalContextExtKt.startKoin(GlobalContext.INSTANCE, koinApplication -> {
            KoinExtKt.androidContext(koinApplication, this);
            koinApplication.modules(AppModulesKt.getAllDefinitions());
            return Unit.INSTANCE;
        });
        KoinJavaComponent.get(ElektraController.class).startSession();
    }
}
