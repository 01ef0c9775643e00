/*
 * These tests check the push receiver by broadcasting JPush intents that carry an EXTRA_EXTRA JSON
 * payload and seeing which activity the application is asked to start. The extraInfo value is a
 * percent-encoded path that ends up decoded and appended to the base URL. When a MainActivity is
 * running, the intent opens a WebViewActivity on that page. Otherwise MainActivity is started with
 * the page URL in msgUrl. Received notifications and payloads without extraInfo start nothing.
 */
package com.lantatec.android.ishare.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.MainActivity;
import com.lantatec.android.ishare.activity.webview.WebViewActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.webview.ZAWebView;
import com.minofen.appbasemodule.utils.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PushReceiverTest {
    /**
     * extraInfo is the percent-encoded form of "/mobile/message.htm?id=7", the path the assertions
     * expect after decoding.
     */
    static final String EXTRA = "{\"extraInfo\":\"%2Fmobile%2Fmessage.htm%3Fid%3D7\"}";
    StubBackend backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend();
        System.setProperty("ishare.baseUrl", backend.start(0));
        app = RuntimeEnvironment.getApplication();
        // 前面的测试留下的页面都关掉: 应用没在运行
        ActivityStack.getInstance().finishAll();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The push service broadcasts a notification; returns the screen the app then starts, if any. */
    private Intent pushed(String action, String extraJson) {
        // The broadcast is only delivered once the main looper idles; getNextStartedActivity then
        // gives null if the receiver started nothing.
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extraJson));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensPageInRunningApp() {
        // A running MainActivity makes the app count as running; clearing the started queue drops
        // its own start, so the next one comes from the receiver.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        Intent open = pushed(JPushInterface.ACTION_NOTIFICATION_OPENED, EXTRA);
        // Building the started intent as a real WebViewActivity checks that it loads the decoded
        // page URL on the stub backend's base.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        ZAWebView webView = screen.findViewById(R.id.webview);
        assertEquals(AppConfig.getBaseUrl() + "/mobile/message.htm?id=7", webView.getUrl());
    }

    @Test
    public void openedNotificationStartsAppWhenNotRunning() {
        Intent start = pushed(JPushInterface.ACTION_NOTIFICATION_OPENED, EXTRA);
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(AppConfig.getBaseUrl() + "/mobile/message.htm?id=7", start.getStringExtra("msgUrl"));
    }

    @Test
    public void receivedOrWithoutExtraInfoDoesNothing() {
        // Only ACTION_NOTIFICATION_OPENED acts, and only when the payload has an extraInfo key; a
        // payload without it, or a null extra, starts nothing.
        assertNull(pushed(JPushInterface.ACTION_NOTIFICATION_RECEIVED, EXTRA));
        assertNull(pushed(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"title\":\"x\"}"));
        assertNull(pushed(JPushInterface.ACTION_NOTIFICATION_OPENED, null));
    }
}
