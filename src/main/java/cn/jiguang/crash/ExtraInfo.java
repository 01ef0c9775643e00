package cn.jiguang.crash;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts about the device and app sent beside the crash records of a report.
 */
final class ExtraInfo {
    /**
     * Returns a new map on each call, so callers may add their own keys.
     */
    static Map<String, String> collect(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("package", context.getPackageName());
        // Release and API level joined by '_', e.g. "9_28" for Android 9 on API 28.
        info.put("os_version", Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
        info.put("vendor", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        return info;
    }
}
