/*
 * Static helpers that forward to android.util.Log: log and d write at debug level, with the fixed
 * tag when log gets no tag, and i writes at info level.
 */
package com.minofen.appbasemodule.utils;

import android.util.Log;

/**
 * 日志输出，写到 android.util.Log
 */
public class Logger {
    private static final String TAG = "appbase";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
