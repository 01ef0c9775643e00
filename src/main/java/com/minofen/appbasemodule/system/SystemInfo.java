/*
 * Reads version strings. getAppVersion needs the StoragePaths context, which AppManager.init sets.
 */
package com.minofen.appbasemodule.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minofen.appbasemodule.storage.StoragePaths;

/**
 * 应用和系统的版本信息。Context 取自 StoragePaths，须先设置。
 */
public class SystemInfo {

    /** 应用的版本名 (versionName) */
    public static String getAppVersion() {
        Context context = StoragePaths.instance.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives an empty string instead of an exception.
            return "";
        }
    }

    /** 系统版本，如 "15" */
    public static String getOsVersion() {
        // The user-visible release string, not the API level, which is Build.VERSION.SDK_INT.
        return Build.VERSION.RELEASE;
    }
}
