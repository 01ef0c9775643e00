/*
 * Static checks on app and activity state.
 */
package com.lantatec.android.ishare.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class AppStatusUtil {

    /**
     * 应用是否已在运行: 本应用的任务里除了调用者之外还有别的 Activity
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Sums the activity counts over all of this app's tasks. For example, a lone launch
        // activity gives 1, which is false; with one more activity beneath it the sum is 2, which
        // is true.
        int count = 0;
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            count += task.getTaskInfo().numActivities;
        }
        return count > 1;
    }

    /**
     * Activity 存在且没有在结束或已销毁
     */
    public static boolean isActivityAlive(Activity activity) {
        // Activity.isDestroyed() needs API level 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
