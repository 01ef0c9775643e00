/*
 * Writes a crash report to disk when any thread dies with an uncaught exception, then passes the
 * exception on so the process still ends. One shared instance is made the process default by init,
 * which also fixes the report directory. uncaughtException calls writeCrashLog and, whatever
 * happens there, then hands off to the earlier handler or kills the process.
 */
package com.lantatec.android.ishare.application;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Initialised when the class is first used, which is in getInstance before init replaces the
     * default, so this holds the handler that was active before.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private static CrashHandler instance = new CrashHandler();

    private String errorDir;

    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(this);
        this.context = context.getApplicationContext();
        // errorDir is assigned only here, so init must run before any crash is handled. Without
        // external storage the external cache dir is null, and the internal one is used.
        File cacheDir = this.context.getExternalCacheDir();
        errorDir = (cacheDir != null ? cacheDir : this.context.getCacheDir()).getAbsolutePath() + File.separator + "error";
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeCrashLog(ex);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        ex.printStackTrace();

        // With no earlier handler the process is killed directly, so it never keeps running after
        // an uncaught exception.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void writeCrashLog(Throwable ex) throws IOException, PackageManager.NameNotFoundException {
        // Nothing is written unless external storage is mounted.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        File file = new File(errorDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowTimeText = sdf.format(new Date(now));

        file = new File(errorDir + File.separator + "error.log");
        // FileWriter without append mode truncates the file, so error.log only ever holds the most
        // recent crash.
        PrintWriter printer = new PrintWriter(new BufferedWriter(new FileWriter(file)));

        printer.println(nowTimeText);

        // Report layout is the time stamp, then app version as name_code, OS as release_SDK level,
        // maker, model and CPU ABI, then the stack trace, e.g. "OS version:7.0_24".
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        printer.println("App Version:" + (packageInfo.versionName + "_" + packageInfo.versionCode));
        printer.println("OS version:" + (Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT));
        printer.println("Vendor:" + Build.MANUFACTURER);
        printer.println("Model:" + Build.MODEL);
        printer.println("CPU ABI:" + Build.CPU_ABI);

        ex.printStackTrace(printer);

        printer.close();
    }
}
