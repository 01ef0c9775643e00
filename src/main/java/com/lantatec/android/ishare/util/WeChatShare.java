/*
 * Shares web pages to WeChat through its open SDK. getInstance keeps one shared object, but each
 * call unregisters the previous IWXAPI, stores the new Context, and creates and registers a fresh
 * API, so the latest caller's Context is used. shareWebpage wraps the URL in a WXWebpageObject.
 * shareMedia checks that WeChat is installed, showing a toast if not, then fills the message and
 * sends it for the given scene, returning the SDK's send result.
 */
package com.lantatec.android.ishare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatShare {
    /**
     * 微信分享单例
     */
    public static WeChatShare instance;
    /**
     * 微信api
     */
    private IWXAPI api;
    private Context context;

    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare();
        }
        // Skipped on the first call, when no API exists yet.
        if (instance.api != null) {
            instance.api.unregisterApp();
        }
        instance.context = context;
        instance.registerApp();
        return instance;
    }

    /**
     * 注册微信api
     */
    private void registerApp() {
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 分享一个网页
     *
     * @param webpageUrl 网页的HTTP链接
     * @param title      标题
     * @param thumb      图片
     * @param text       摘要
     * @param scene      发送方式，会话列表 or 朋友圈。
     */
    public boolean shareWebpage(String webpageUrl, String title, Bitmap thumb,String text, int scene) {
        WXWebpageObject mediaObject = new WXWebpageObject();
        mediaObject.webpageUrl = webpageUrl;
        return shareMedia(mediaObject,title,thumb,text,scene);
    }

    /**
     * 分享多媒体，包括文字、图片、声音、视频、链接
     *
     * @param mediaObject 多媒体对象
     * @param title       标题
     * @param thumb       图片
     * @param text        摘要
     * @param scene       发送方式，会话列表 or 朋友圈。
     */
    private boolean shareMedia(WXMediaMessage.IMediaObject mediaObject, String title, Bitmap thumb,String text, int scene) {

        if (!isWeChatInstalled()) {
        	Toast toast = Toast.makeText(context, "没有检测到微信", Toast.LENGTH_SHORT);
        	// toast is never null here, so the instanceof test is true and VdsAgent.showToast
        	// always receives it.
        	if (!(toast instanceof Toast)) {
        		toast.show();
        	} else {
        		VdsAgent.showToast(toast);
        	}
            return false;
        }

        WXMediaMessage msg = new WXMediaMessage(mediaObject);
        // A null title, text or thumb leaves that message field at its default.
        if (title != null) {
            msg.title = title;
        }
        if (text != null) {
            msg.description = text;
        }
        if (thumb != null) {
            msg.thumbData = bitmapToThumbData(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }

    /**
     * 检查微信是否已安装
     *
     * @return boolean
     */
    private boolean isWeChatInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * 把图片转换成微信分享需要的格式
     */
    protected byte[] bitmapToThumbData(Bitmap bmp) {

        // The height is always 100 px and the width follows the aspect ratio, truncated. Example:
        // 400 × 200 gives a scale of 2.0 and a 200 × 100 copy.
        float scale = (float) bmp.getWidth() / bmp.getHeight();
        float length = 100;
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int) (length * scale), (int) length, true);

        // The scaled copy is recycled after encoding. The caller's bitmap stays untouched, also
        // when it is already 100 px high and createScaledBitmap hands it back as it is.
        return compressBitmap(scaled, scaled != bmp);
    }

    private byte[] compressBitmap(Bitmap bmp, boolean recycle) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value for it.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Safe only after compress, since the bytes are already in the stream.
        if (recycle) {
            bmp.recycle();
        }

        byte[] result = baos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect on bytes already taken from it.
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
