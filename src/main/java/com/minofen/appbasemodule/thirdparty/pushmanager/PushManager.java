/*
 * Keeps one process-wide object that holds the push listeners. App code sets the bind and click
 * listeners on getInstance(), and the push receiver reads them back through the getters when
 * callbacks arrive. Each listener is a single plain field: setting a new one replaces the old one,
 * and setting null stops forwarding of that event.
 */
package com.minofen.appbasemodule.thirdparty.pushmanager;

import android.content.Context;
import android.os.Handler;

import com.minofen.appbasemodule.storage.AppPreferences;

import java.util.Map;

public class PushManager {
    AppPreferences config;
    private Context context;
    boolean started;
    private String timeKey = "time_key";
    private BindListener bindListener;
    private NotificationClickListener notificationListener;
    /**
     * 静态方法创建实例保证返回实例的唯一性
     */
    static PushManager instance;

    String text = "";
    Handler handler = new Handler();


    /**
     * Called only from getInstance, which passes the application context. AppPreferences.instance
     * is read once here, so config keeps whatever that field held at first use.
     */
    private PushManager(Context context) {
        this.context = context;
        started = false;
        config = AppPreferences.instance;
    }


    /**
     * The first call fixes the application context and every later call returns that same
     * instance, ignoring its argument. Two threads calling at once on first use may each build one.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so keeping it in a
            // static field does not hold on to an Activity.
            instance = new PushManager(context.getApplicationContext());
        }
        return instance;
    }


    public NotificationClickListener getNotificationListener() {
        return notificationListener;
    }


    public BindListener getBindListener() {
        return bindListener;
    }


    public void setNotificationListener(NotificationClickListener notificationListener) {
        // Only one click listener exists at a time; a second registration silently replaces the
        // first.
        this.notificationListener = notificationListener;
    }


    public void setBindListener(BindListener bindListener) {
        this.bindListener = bindListener;
    }


    /**
     * 点击通知
     */
    public interface NotificationClickListener {
        /**
         * When called from the receiver, customContent is never null and holds string values only.
         */
        void onNotificationClicked(Context context, String title, String description, Map<String, String> customContent);
    }


    /**
     * 推送绑定结果回调
     */
    public interface BindListener  {
        void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);
    }
}
