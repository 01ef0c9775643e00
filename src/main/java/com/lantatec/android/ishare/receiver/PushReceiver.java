/*
 * Handles JPush broadcasts, but acts only on opened notifications. It reads "extraInfo" from the
 * notification's extra JSON, URL-decodes it as UTF-8 and appends it to AppConfig's base URL. If
 * MainActivity is on the ActivityStack, the URL goes to whatever handles the
 * "com.lantatec.android.ishare.webview" action. Otherwise MainActivity is started with the URL as
 * "msgUrl". Any exception, such as missing extras, bad JSON or a missing key, is printed and the
 * broadcast is dropped.
 */
package com.lantatec.android.ishare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lantatec.android.ishare.activity.MainActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.minofen.appbasemodule.utils.ActivityStack;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle bundle = intent.getExtras();
            // Only ACTION_NOTIFICATION_OPENED gets through; a received action already fails the
            // second test.
            if (!JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())
                    && JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
                JSONObject extraObj = new JSONObject(extraJson);
                String extraInfo = extraObj.getString("extraInfo");
                extraInfo = URLDecoder.decode(extraInfo,"utf-8");
                if(ActivityStack.getInstance().findActivity(MainActivity.class) != null){
                    Intent webViewIntent = new Intent("com.lantatec.android.ishare.webview");
                    webViewIntent.putExtra("url", AppConfig.getBaseUrl() + extraInfo);
                    // A receiver's Context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    webViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Limits resolution of the implicit action to activities in this app's own
                    // package.
                    webViewIntent.setPackage(context.getPackageName());
                    context.startActivity(webViewIntent);
                }else {
                    Intent startIntent = new Intent(context, MainActivity.class);
                    startIntent.putExtra("msgUrl", AppConfig.getBaseUrl() + extraInfo);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
