/*
 * Lets the user choose a WeChat friend chat or the timeline, then shares the page described by
 * LocalShareData. share() downloads the thumbnail on a new thread, then calls
 * WeChatShare.shareWebpage on the UI thread. Only when that call returns true is a receiver
 * registered for the result action. The receiver unregisters itself on the first broadcast and
 * passes the int extra to the listener.
 */
package com.lantatec.android.ishare.widget.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;

import com.lantatec.android.ishare.util.WeChatShare;
import com.minofen.appbasemodule.utils.CommonUtils;
import com.minofen.appbasemodule.webview.LocalShareData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.InputStream;
import java.net.URL;

/**
 * 分享页面到微信好友或朋友圈。微信的结果由 WXEntryActivity 以本地广播发回, 转给 ShareResultListener (0 为成功)。
 */
public class ShareDialog {
    private static final String ACTION_RESULT = "com.tencent.mm.opensdk.WECHAT_PAY_RESULT_ACTION";
    private static final String EXTRA_RESULT = "com.tencent.mm.opensdk.WECHAT_PAY_RESULT_EXTRA";

    public interface ShareResultListener {
        void onResult(int shareResult);
    }

    private final Activity activity;
    private final LocalShareData shareData;
    private ShareResultListener resultListener;

    /**
     * Registered with the application context, but LocalBroadcastManager.getInstance returns one
     * shared instance for any context of the app, so unregistering through the receiving context
     * removes the same registration.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (resultListener != null) {
                // Gives -1 when the broadcast carries no result extra. The listener is read at
                // delivery time, so it can be set after show().
                resultListener.onResult(intent.getIntExtra(EXTRA_RESULT, -1));
            }
        }
    };

    public ShareDialog(Activity activity, LocalShareData shareData) {
        this.activity = activity;
        this.shareData = shareData;
    }

    public void setResultListener(ShareResultListener listener) {
        this.resultListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(new String[]{"微信好友", "微信朋友圈"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is "微信好友", the chat session; item 1 is "微信朋友圈", the timeline.
                        share(which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 先在后台取缩略图 (取不到就不带), 再回到主线程发给微信
     */
    private void share(final int scene) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap thumb = null;
                // A null or empty imgUrl skips the download. Any download or decode failure leaves
                // thumb null, and the share goes out without a thumbnail.
                if (!CommonUtils.isEmpty(shareData.imgUrl)) {
                    try (InputStream in = new URL(shareData.imgUrl).openStream()) {
                        thumb = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Copied into a final local so the inner Runnable can capture it.
                final Bitmap bitmap = thumb;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean sent = WeChatShare.getInstance(activity).shareWebpage(shareData.url,
                                shareData.title, bitmap, shareData.desc, scene);
                        // When sending fails, nothing is registered and the result listener is
                        // never called.
                        if (sent) {
                            LocalBroadcastManager.getInstance(activity.getApplicationContext())
                                    .registerReceiver(resultReceiver, new IntentFilter(ACTION_RESULT));
                        }
                    }
                });
            }
        }).start();
    }
}
