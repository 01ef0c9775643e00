// Stand-in for the JPush core's settings (not served by any registry), kept in the app's
// SharedPreferences. Its callers hand it no Context, so it takes the running application's.
package cn.jiguang.base.config;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public final class SdkSettings {
    static final String PREFS = "jiguang_sdk";
    public static final String KEY_CRASH_LOG = "crash_log";
    public static final String KEY_REPORT_ALLOWED = "report_allowed";

    static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether crashes are recorded; on until turned off. */
    public static boolean isCrashLogEnabled() {
        return prefs().getBoolean(KEY_CRASH_LOG, true);
    }

    public static void setCrashLogEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_CRASH_LOG, enabled).apply();
    }

    /** Whether reports may be sent; on unless the preference says otherwise. */
    public static boolean isReportAllowed() {
        return prefs().getBoolean(KEY_REPORT_ALLOWED, true);
    }
}
