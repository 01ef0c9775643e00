/*
 * Each test drives a WebViewActivity's page bridge the way page script would, by calling the
 * ZAJSInterface registered as "app" on its WebView. It then runs the main looper so the posted
 * work happens, and checks the toolbar panels, started activities, loaded javascript: URLs,
 * cookies and stored JPush tags. Every test gets a new stub backend whose address is put into the
 * ishare.baseUrl property before the activity is built, so the page URL points at it. Teardown
 * clears the logged-in user, so a token set by one test cannot reach the next, and stops the
 * backend.
 */
package com.lantatec.android.ishare.fragment.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.AboutActivity;
import com.lantatec.android.ishare.activity.LoginActivity;
import com.lantatec.android.ishare.activity.webview.WebViewActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.appbase.AppManager;
import com.lantatec.android.ishare.webview.Page;
import com.lantatec.android.ishare.webview.ZAJSInterface;
import com.lantatec.android.ishare.webview.ZAWebView;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;

import backend.StubBackend;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WebViewFragmentTest {
    StubBackend backend;
    WebViewActivity activity;
    ZAWebView webView;
    ZAJSInterface app;
    String pageUrl;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend();
        // The property must be set before AppConfig.getBaseUrl is read on the next line and before
        // the activity loads, or the page would point somewhere other than the stub backend.
        System.setProperty("ishare.baseUrl", backend.start(0));
        pageUrl = AppConfig.getBaseUrl() + "/mobile/mine.htm";
        Intent intent = new Intent("com.lantatec.android.ishare.webview").putExtra("url", pageUrl);
        // setup() takes the activity through create, start and resume, so the fragment's WebView
        // exists and has its "app" interface registered before Page.app looks it up.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        app = Page.app(webView);
    }

    @After
    public void tearDown() {
        AppManager.getInstance().clearUserInfo();
        backend.stop();
    }

    /**
     * Returns null when JPush tags were never stored, which the tests read as "tags not set".
     */
    private Set<String> jpushTags() {
        return activity.getSharedPreferences(JPushInterface.PREFS, Context.MODE_PRIVATE)
                .getStringSet(JPushInterface.KEY_TAGS, null);
    }

    @Test
    public void pageMenusShowOnBothSidesAndCallThePage() {
        // A menu item carries either "text" or "image"; cbname is the page function that a click
        // on that side calls with no arguments.
        app.setRightWebViewMenu("{\"text\":\"保存\",\"cbname\":\"onSave\"}");
        app.setLeftWebViewMenu("{\"image\":\"eye_open.png\",\"cbname\":\"onEye\"}");
        // The bridge methods post their work to the main thread, so the panels only change after
        // the looper is idled.
        Page.idle();
        ViewGroup right = activity.findViewById(R.id.right_panel);
        ViewGroup left = activity.findViewById(R.id.left_panel);
        assertEquals("保存", ((TextView) right.findViewById(R.id.panel_descr)).getText().toString());
        assertTrue(left.findViewById(R.id.panel_image).isShown());

        right.findViewById(R.id.panel_content).performClick();
        assertEquals("javascript:onSave()", Page.lastUrl(webView));
        left.findViewById(R.id.panel_content).performClick();
        assertEquals("javascript:onEye()", Page.lastUrl(webView));

        // 换成返回图标后, 左边点击是返回, 不再调页面
        app.AppSetH5Header("{\"title\":\"我的保单\",\"type\":\"\"}");
        Page.idle();
        left.findViewById(R.id.panel_content).performClick();
        // After the header switch the left click finishes the activity instead of loading
        // javascript:onEye().
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aboutOpensAboutActivity() {
        app.appAboutDisplay();
        Page.idle();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginReturnsTokenAndRouteAndSetsTags() throws Exception {
        // Before login the cookies for the page host already carry the OS type, so the null on the
        // next check shows appLogin cleared them.
        assertTrue(CookieManager.getInstance().getCookie(pageUrl).contains("http_ostype=android"));
        app.appLogin("onLogin", "/mobile/order.htm");
        Page.idle();
        assertNull(CookieManager.getInstance().getCookie(pageUrl));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // The LoginActivity is built from the intent WebViewActivity actually started, so whatever
        // extras it passed reach the login screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.etjobnumber)).setText("13800000001");
        ((EditText) login.findViewById(R.id.etPassWord)).setText("ishare123");
        login.findViewById(R.id.tv_login).performClick();
        // Login talks to the stub backend and only finishes once its reply is handled on the main
        // thread; this polls up to 100 times at 50 ms (about 5 s), idling the looper each time.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(50);
            Page.idle();
        }
        // Robolectric does not carry a result back by itself, so the login screen's result code
        // and intent are handed to WebViewActivity by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Page.idle();

        String token = AppManager.getInstance().getUserInfo().getUserToken();
        // The pending callback gets the new token and the route passed to appLogin, both
        // single-quoted.
        assertEquals("javascript:onLogin('" + token + "','/mobile/order.htm')", Page.lastUrl(webView));
        assertTrue(CookieManager.getInstance().getCookie(pageUrl).contains("http_usertoken=" + token));
        // A completed login stores the single tag "agent".
        assertEquals(Collections.singleton("agent"), jpushTags());
    }

    @Test
    public void loginLeftWithoutLoggingInGivesEmptyRoute() {
        app.appLogin("onLogin", "/mobile/order.htm");
        Page.idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // An OK result with an empty intent and no logged-in user calls the callback with an empty
        // token and route, and leaves the tags unset.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:onLogin('','')", Page.lastUrl(webView));
        assertNull(jpushTags());

        // 登录页开着时界面重建过：新的页面没有等着的回调，什么也不调
        ActivityController<WebViewActivity> recreated = Robolectric.buildActivity(WebViewActivity.class, activity.getIntent()).setup().recreate();
        ((WebViewFragment) recreated.get().getSupportFragmentManager().findFragmentById(R.id.activity_base))
                .onActivityResult(101, Activity.RESULT_OK, new Intent());
        // The recreated fragment has no pending callback, so the result loads nothing and the last
        // URL stays the page URL.
        assertEquals(pageUrl, Page.lastUrl(recreated.get().findViewById(R.id.webview)));
    }

    @Test
    public void tagsRetriedAMinuteLaterOnlyOnBusyCodes() throws Exception {
        WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The fragment keeps its JPush tag callback in a private field; reflection gets the same
        // instance JPush would call.
        Field field = WebViewFragment.class.getDeclaredField("tagAliasCallback");
        field.setAccessible(true);
        TagAliasCallback callback = (TagAliasCallback) field.get(fragment);
        Set<String> tags = Collections.singleton("agent");

        // Code 6001 is not retried: after 61 s nothing is stored. Code 6002 is retried after 60 s:
        // nothing at 59 s, the tags at 60 s.
        callback.gotResult(6001, null, tags);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(jpushTags());
        callback.gotResult(6002, null, tags);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(jpushTags());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tags, jpushTags());
    }

    @Test
    public void logoutClearsUserOpensLoginAndCloses() {
        // A token makes the user count as logged in, so the false isLogin afterwards shows
        // appLogout cleared it.
        AppManager.getInstance().getUserInfo().setUserToken("t1");
        app.appLogout();
        Page.idle();
        assertFalse(AppManager.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWebviewCloses() {
        // The page can close its own screen; finishing the activity is the only effect checked.
        app.closeWebview();
        Page.idle();
        assertTrue(activity.isFinishing());
    }
}
