// Stand-in for the JPush core's logger (not served by any registry): writes to logcat.
package cn.jiguang.log;

import android.util.Log;

public final class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
