/*
 * Two small checks: whether a string is null or empty, and whether the running SDK level is at
 * least KitKat (API 19).
 */
package com.minofen.appbasemodule.utils;

import android.os.Build;

public class CommonUtils {

    /** null 或空串 */
    public static boolean isEmpty(String s) {
        // A string made only of spaces counts as not empty here.
        return s == null || s.length() == 0;
    }

    /** 半透明状态栏从 4.4 (KitKat) 起支持 */
    public static boolean isTranslucentStatusSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
