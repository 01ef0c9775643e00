// Stand-in for the GrowingIO Android SDK's entry point (the SDK is not served by any registry).
// Nothing is collected or sent: starting only puts the configuration in force (GConfig) and
// keeps the application context (AppState).
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.content.pm.PackageManager;

public class GrowingIO {

    public static void startWithConfiguration(Application application, Configuration config) {
        AppState.getInstance().globalContext = application.getApplicationContext();
        GConfig.USE_ID = config.useID;
        GConfig.TRACK_ALL_FRAGMENTS = config.trackAllFragments;
        GConfig.DEBUG = config.debugMode;
        GConfig.sChannel = config.channel;
        try {
            GConfig.sAppVersion = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
