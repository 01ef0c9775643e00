/*
 * A singleton entry point that sets up crash capture and logcat recording under one storage
 * folder. The constructor defaults the folder to "AppSuperDog" on external storage; init, which
 * acts only on its first call, may move the folder under a configured path, creates it, installs a
 * CrashHandler, and starts logcat copying through LogManager. checkCrashes, called with a live
 * Activity, asks the handler to report crashes saved by earlier runs, and does nothing before
 * init. getDeviceInfo builds the text header used by both crash reports and log files.
 */
package com.app.diagnostics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class SuperDog {


    boolean initialized = false;

    Context context;
    DogConfig config = new DogConfig();
    CrashHandler crashHandler;


    private SuperDog() {
        // Evaluated when INSTANCE is created, so the external storage path is read at class load.
        this.config.path = getStoragePath() + File.separator + "AppSuperDog";
        initialized = false;


    }

    public static final SuperDog INSTANCE = new SuperDog();

    public void checkCrashes(Activity activity) {

        // Before init there is no handler, so nothing is reported.
        if (!initialized) {
            return;
        }
        //调用activity是为了弹出闪退提示框
        try {
            crashHandler.reportPendingCrashes(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DogConfig createConfig() {
        return new DogConfig();
    }

    public void init(Context context, DogConfig dogConfig) {

        if (initialized) {
            return;
        }
        // The flag is set before any work, so if a later step in init throws, init is not retried.
        // checkCrashes then reaches a null crashHandler, and the try below catches the result.
        initialized = true;

        if (dogConfig != null) {
            // A null config or empty path keeps the default. For example, path "/x" gives
            // "/x/AppSuperDog".
            if (dogConfig.path != null && dogConfig.path.length() > 0) {
                this.config.path = dogConfig.path + File.separator + "AppSuperDog";
            }
        }

        this.context = context.getApplicationContext();

        File file = new File(this.config.path);
        if (!file.exists()) {
            file.mkdirs();
        }

        Log.d("jordan", "dog main directory = " + this.config.path);

        this.crashHandler = new CrashHandler();
        // Runs after the folder exists, because CrashHandler.init installs itself only when the
        // base directory is present.
        this.crashHandler.init(this.context, this.config.path);


        LogManager.getInstance().init(this.config.path, this.context);
        LogManager.getInstance().startLogcat();
    }


    private String getStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getDeviceInfo(Context context) {
        String deviceInfo = "厂商: " + Build.MANUFACTURER + "\n";
        deviceInfo += "品牌: " + Build.MODEL + "\n";
        deviceInfo += "系统版本: " + Build.VERSION.RELEASE + "\n";
        deviceInfo += "App版本: " + getAppVersion(context) + "\n";
        return deviceInfo;
    }

    /**
     * Returns "1.0" when the package lookup throws; a null versionName becomes the text "null".
     */
    public static String getAppVersion(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return String.valueOf(info.versionName);
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0";
        }
    }


    public interface LogListener {
        public void onLog(String report);
    }


}
