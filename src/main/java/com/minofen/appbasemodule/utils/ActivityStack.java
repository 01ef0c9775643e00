/*
 * Process-wide registry of Activity instances kept in insertion order and reached through one
 * eagerly created instance. Callers add and remove entries around the activity lifecycle;
 * findActivity searches from newest to oldest, and finishAll finishes every entry and then empties
 * the list.
 */
package com.minofen.appbasemodule.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已创建、尚未销毁的 Activity (ActivityBase 在 onCreate / onDestroy 里登记和移除)
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    /**
     * Holds strong references until removeActivity or finishAll; adding the same activity twice
     * stores it twice, and remove drops only the first occurrence.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** 返回最近加入的该类 Activity，没有则返回 null */
    public Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Exact class match: an instance of a subclass of cls is not returned.
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    /** 结束全部 Activity */
    public void finishAll() {
        // Iterating over a copy keeps the loop independent of any change made to activities while
        // the entries are being finished.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared here so the list is empty at once, without waiting for each activity to remove
        // itself.
        activities.clear();
    }
}
