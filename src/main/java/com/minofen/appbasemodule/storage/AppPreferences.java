/*
 * Singleton that opens the private "zaappdata" SharedPreferences file. It takes its context from
 * StoragePaths during construction, so StoragePaths.setContext must be called before
 * AppPreferences.instance is first used, or getApplicationContext is invoked on null.
 */
package com.minofen.appbasemodule.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    public static final AppPreferences instance = new AppPreferences();
    Context context;
    SharedPreferences preferences;

    private AppPreferences() {
        init(StoragePaths.instance.getContext());
    }

    private void init(Context context) {
        // The null guard makes init take effect only once.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            this.preferences = this.getPreferences();
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("zaappdata", Context.MODE_PRIVATE);
    }


}
