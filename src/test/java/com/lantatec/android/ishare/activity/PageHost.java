/*
 * Test fixture that opens a stub-backend page in WebViewActivity. The constructor starts the
 * backend and publishes its base URL. It then builds the activity on base plus the given path,
 * runs the main looper, and takes the platform WebView under ZAWebView together with the JS bridge
 * object registered as "app". lastJs and assertDataResult read what the bridge sent back to the
 * page. waitFor polls for background results while delivering main-thread messages. heldDownload
 * and writeJpeg produce test inputs. The caller owns the backend and must stop it.
 */
package com.lantatec.android.ishare.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.webview.WebViewActivity;
import com.lantatec.android.ishare.webview.ZAJSInterface;
import com.lantatec.android.ishare.webview.ZAWebView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：起 stub 后台，像网页那样在 WebViewActivity 里打开它的页面，取 ZAWebView 注册的桥
 * (页面里的 window.app)，读页面收到的 javascript: 调用。
 */
public class PageHost {
    public final StubBackend backend = new StubBackend();
    public final String base;
    public final WebViewActivity activity;
    public final android.webkit.WebView platform;
    public final ZAJSInterface bridge;

    public PageHost(String path) throws IOException {
        base = backend.start(0);
        System.setProperty("ishare.baseUrl", base);
        // The page address is the base URL plus path, so "/policy" opens base + "/policy".
        Intent intent = new Intent("com.lantatec.android.ishare.webview").putExtra("url", base + path);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        idle();
        ZAWebView webView = activity.findViewById(R.id.webview);
        // X5 在这里用系统 WebView；ZAJSInterface.getName() 是 "app"
        platform = (android.webkit.WebView) webView.getView();
        // The cast fails with an exception if something other than a ZAJSInterface is registered
        // under "app"; if nothing is registered, bridge stays null.
        bridge = (ZAJSInterface) shadowOf(platform).getJavascriptInterface("app");
    }

    /** 页面最近收到的 javascript: 调用 */
    public String lastJs() {
        // Replies to the page go through loadUrl, so the last loaded URL is the last javascript:
        // call.
        return shadowOf(platform).getLastLoadedUrl();
    }

    /** 页面收到 app2js_onDataResult(type, {code, message}) */
    public void assertDataResult(String type, int code, String message) {
        String js = lastJs();
        // The type is matched in single quotes at the start of the call, while code and message
        // are matched as substrings, so their order in the JSON does not matter. For example,
        // "reader", -1 needs "code":-1 somewhere in the call.
        assertTrue(js, js.startsWith("javascript:app2js_onDataResult('" + type + "','{"));
        assertTrue(js, js.contains("\"code\":" + code) && js.contains("\"message\":\"" + message + "\""));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等后台线程的结果 (最多 10 秒)，其间把主线程的消息送出去 */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The loop makes at most 500 tries 20 ms apart, about 10 seconds in all. It idles after
        // each sleep so that results posted to the main thread are delivered; if the condition is
        // still false afterwards, the final assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** 一个 4096 字节的下载：先发一半，等 release 再发另一半 */
    public static HttpServer heldDownload(final CountDownLatch release) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Declaring 4096 bytes while sending only 2048 lets the client see exactly half, which
            // is 50 percent progress, until release is counted down.
            ex.sendResponseHeaders(200, 4096);
            ex.getResponseBody().write(new byte[2048]);
            ex.getResponseBody().flush();
            try {
                release.await();
            } catch (InterruptedException e) {
                // If the wait is interrupted, the handler ends with an IOException, and the second
                // half is never sent.
                throw new IOException(e);
            }
            ex.getResponseBody().write(new byte[2048]);
            ex.close();
        });
        server.start();
        return server;
    }

    /** 相机、裁剪程序写出的照片 */
    public static void writeJpeg(OutputStream out) throws IOException {
        // The photo is a 1200 by 1600 solid red image compressed as JPEG at quality 90. The stream
        // is closed here, so the caller must not reuse it.
        Bitmap bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
