// Stand-in for the JPush core's logger cn.jiguang.c.d (not served by any registry): writes to
// logcat, c debug, e and g warnings, i and j errors.
package cn.jiguang.c;

import android.util.Log;

public final class d {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void j(String tag, String msg) {
        Log.e(tag, msg);
    }
}
