/*
 * Tests WebViewActivity against a StubBackend whose address goes into the "ishare.baseUrl" system
 * property before each test. The activity is reached through an implicit intent with a "url" extra
 * and loads that url into its ZAWebView. A later intent makes it load the new url, and back
 * presses walk through web history before the activity finishes. For the home URL it finishes
 * itself and the running MainActivity, then starts MainActivity again.
 */
package com.lantatec.android.ishare.activity.webview;

import android.content.Intent;
import android.view.KeyEvent;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.MainActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.fragment.webview.WebViewFragment;
import com.lantatec.android.ishare.webview.Page;
import com.lantatec.android.ishare.webview.ZAWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WebViewActivityTest {
    StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend();
        // start(0) takes any free port and returns the base URL that the property then holds.
        System.setProperty("ishare.baseUrl", backend.start(0));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static Intent open(String url) {
        // An implicit action limited to this package, so resolution has to find WebViewActivity
        // among the app's own declared activities.
        return new Intent("com.lantatec.android.ishare.webview").putExtra("url", url)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    static void back(WebViewActivity activity) {
        // A full back press: key down, then key up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensUrlTakesNewIntentAndGoesBackThroughHistory() {
        String register = AppConfig.getRegisterUrl();
        Intent intent = open(register);
        assertEquals(WebViewActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup runs the lifecycle up to resumed, so the first url is already loaded when the web
        // view is read.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity activity = controller.get();
        ZAWebView webView = activity.findViewById(R.id.webview);
        assertEquals(register, Page.lastUrl(webView));

        // newIntent reaches the running activity, and the same web view then loads the new url.
        controller.newIntent(open(AppConfig.getForgetPasswordUrl()));
        assertEquals(AppConfig.getForgetPasswordUrl(), Page.lastUrl(webView));

        // 页面内点链接走过的两页
        ShadowWebView page = Page.of(webView);
        page.pushEntryToHistory(register);
        page.pushEntryToHistory(AppConfig.getBaseUrl() + "/mobile/agreement.htm");
        // With two history entries, the first back goes back one page (one goBack) and the
        // activity stays open. The second back finds no earlier page, so the count stays at 1 and
        // the activity finishes.
        back(activity);
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        back(activity);
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneFragmentThatTakesNewIntents() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class,
                open(AppConfig.getRegisterUrl())).setup().recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WebViewFragment).count());
        controller.newIntent(open(AppConfig.getForgetPasswordUrl()));
        ZAWebView webView = controller.get().findViewById(R.id.webview);
        assertEquals(AppConfig.getForgetPasswordUrl(), Page.lastUrl(webView));
    }

    @Test
    public void homeUrlFinishesStackAndOpensMainActivity() {
        // A running MainActivity is created first, so there is a screen for the home URL to
        // finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                open(AppConfig.getHomeUrl())).setup().get();
        assertTrue(main.isFinishing());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
