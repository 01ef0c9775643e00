// Stand-in for the GrowingIO Android SDK's AppState (the SDK is not served by any registry):
// holds the application context GrowingIO was started with.
package com.growingio.android.sdk.collection;

import android.content.Context;

public class AppState {
    private static final AppState instance = new AppState();
    Context globalContext;

    public static AppState getInstance() {
        return instance;
    }

    public Context getGlobalContext() {
        return globalContext;
    }
}
