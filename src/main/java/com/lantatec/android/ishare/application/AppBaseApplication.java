/*
 * Sets up the app process. MultiDex is installed as the base context is attached. Then onCreate
 * starts JPush push, GrowingIO analytics tagged with the install channel, the app manager, Fresco
 * image loading and the X5 web core, and registers the crash handler last. Order matters there:
 * the crash handler chains to whatever default uncaught-exception handler exists when its class is
 * first touched, so handlers set by the earlier libraries stay behind it.
 */
package com.lantatec.android.ishare.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.tencent.smtt.sdk.QbSdk;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.util.ApkChannelReader;

public class AppBaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        //初始化极光推送
        JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush

        initGrowingIO();


        AppManager.instance.init(getApplicationContext());
        Fresco.initialize(getApplicationContext());

        //初始化x5内核
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.e("zzz", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), callback);

        CrashHandler.getInstance().init(this);

    }

    /** 分包：在Application中初始化multiDex
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes held in secondary dex files can load by the time the
        // libraries below are initialised.
        MultiDex.install(this);
    }

    private void initGrowingIO() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The channel read from the APK itself wins; the manifest meta-data value APP_CHANNEL
            // is only the fallback when that read gives an empty or null string.
            String appChannel = ApkChannelReader.readChannel(AppBaseApplication.this);
            if (TextUtils.isEmpty(appChannel)) {
                appChannel = appInfo.metaData.getString("APP_CHANNEL");
            }
            Log.e("zzz", "appChannel=" + appChannel);
            GrowingIO.startWithConfiguration(this, new Configuration()
                    .useID()
                    .trackAllFragments()
                    .setChannel(appChannel)
                    .setDebugMode(false));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
