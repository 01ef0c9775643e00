// Stand-in for the GrowingIO SDK's ThreadUtils (not served by any registry): tasks on the main
// thread.
package com.growingio.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postOnUiThreadDelayed(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }

    public static void cancelTaskOnUiThread(Runnable task) {
        handler.removeCallbacks(task);
    }
}
