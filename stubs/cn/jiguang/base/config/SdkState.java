// Stand-in for the JPush core's runtime state (not served by any registry): the uid the push
// server gives at registration and the offset of the server's clock. With no push server, the uid
// is made on first use and kept with the settings, and the clocks agree.
package cn.jiguang.base.config;

import android.content.SharedPreferences;

import java.util.Random;

public final class SdkState {
    static final String KEY_UID = "uid";

    public static long getServerTimeOffset() {
        return 0;
    }

    public static long getUid() {
        SharedPreferences prefs = SdkSettings.prefs();
        long uid = prefs.getLong(KEY_UID, 0);
        if (uid == 0) {
            uid = 1 + new Random().nextInt(Integer.MAX_VALUE);
            prefs.edit().putLong(KEY_UID, uid).apply();
        }
        return uid;
    }
}
