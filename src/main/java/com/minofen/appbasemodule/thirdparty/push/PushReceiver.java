/*
 * Receives push service callbacks and hands two of them, bind results and notification clicks, to
 * the listeners stored on the PushManager singleton. The other callbacks are empty, so their
 * events are ignored. Each forwarding method fetches the singleton through getInstance(context). A
 * listener must therefore be set on it before the event arrives; if it is not, the event is
 * dropped. A click's custom content arrives as a JSON string and is turned into a flat string map
 * before the listener sees it.
 */
package com.minofen.appbasemodule.thirdparty.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.utils.Logger;
import com.minofen.appbasemodule.thirdparty.pushmanager.PushManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push接收的广播类
 */
public class PushReceiver extends PushMessageReceiver {
    /**
     * 绑定请求的结果回调，转发给已注册的BindListener。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        // The log is written before the listener check, so the bind outcome is recorded even when
        // nobody listens.
        Logger.log("push", "onBind" + errorCode + " channelId = " + channelId);
        // If nothing has touched PushManager yet, this call creates the singleton, and its
        // listener is still null.
        PushManager.BindListener bindListener = PushManager.getInstance(context).getBindListener();
        // With no listener set, the bind result is not kept anywhere, and a listener set later
        // never receives it.
        if (bindListener != null) {
            bindListener.onBind(context, errorCode, appid, userId, channelId, requestId);
        }
    }


    /**
     * 接收透传消息的函数
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
    }


    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // The listener is looked up first, so the JSON is parsed only when someone will receive
        // the result.
        PushManager.NotificationClickListener listener = PushManager.getInstance(context).getNotificationListener();
        if (listener != null) {
            // The listener always gets a non-null map, which is empty when there is no custom
            // content or the string cannot be parsed.
            Map<String, String> customContent = new HashMap<String, String>();
            if (!CommonUtils.isEmpty(customContentString)) {
                try {
                    JSONObject customJson = new JSONObject(customContentString);
                    // Every top-level key is copied, and getString coerces each value to text. For
                    // example, {"id":5,"url":"x"} becomes id="5" and url="x".
                    Iterator<String> it = customJson.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        customContent.put(key, customJson.getString(key));
                    }
                } catch (JSONException e) {
                    // A parse failure does not stop the callback. If the constructor throws, the
                    // map stays empty; if it fails partway, the keys copied before the failure are
                    // kept.
                    e.printStackTrace();
                }
            }
            // The click is forwarded whether or not the custom content parsed.
            listener.onNotificationClicked(context, title, description, customContent);
        }

    }


    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
    }


    /**
     * Tag deletion results are not forwarded anywhere.
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {

    }


    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
    }


    /**
     * Arrival of a notification is ignored; only clicks reach a listener.
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
    }


    /**
     * Unbind results are dropped, so BindListener hears only bind attempts and never unbinds.
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {

    }
}
