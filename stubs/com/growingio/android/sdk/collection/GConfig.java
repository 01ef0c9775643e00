// Stand-in for the GrowingIO Android SDK's GConfig (the SDK is not served by any registry): the
// settings in force, filled in by GrowingIO.startWithConfiguration.
package com.growingio.android.sdk.collection;

public class GConfig {
    /** 是否用 View 的 id 标识元素 (xpath 以 #id 结尾) */
    public static boolean USE_ID;
    public static boolean TRACK_ALL_FRAGMENTS;
    public static boolean DEBUG;
    /** 渠道 */
    public static String sChannel;
    /** 应用的 versionName */
    public static String sAppVersion;
}
