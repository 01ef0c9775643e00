/*
 * Robolectric tests of MainActivity, each with its own stub backend. They cover the splash
 * countdown over the home page and the skip button. They cover how H5 header calls drive the title
 * bar, its history clearing and its hiding. They also cover the loading indicator fed from both
 * the JS bridge and page progress, and the title-bar alpha. Finally, they cover a push
 * notification that opens a message in the web screen, and the back key stepping through web
 * history. launch must run before any test touches activity or webView. wait moves the main
 * looper's clock forward instead of sleeping.
 */
package com.lantatec.android.ishare.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.webview.WebViewActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.fragment.SplashFragment;
import com.lantatec.android.ishare.receiver.PushReceiver;
import com.lantatec.android.ishare.webview.Page;
import com.lantatec.android.ishare.webview.ZAJSInterface;
import com.lantatec.android.ishare.webview.ZAWebView;
import com.minofen.appbasemodule.utils.ActivityStack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import backend.StubBackend;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MainActivityTest {
    StubBackend backend;
    MainActivity activity;
    ZAWebView webView;

    @Before
    public void setUp() throws Exception {
        backend = new StubBackend();
        System.setProperty("ishare.baseUrl", backend.start(0));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds and sets up the activity with the given intent, runs Page.idle, then caches the
     * ZAWebView.
     */
    private void launch(Intent intent) {
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Page.idle();
        webView = activity.findViewById(R.id.webview);
    }

    /**
     * idleFor advances the paused main looper's clock and runs every task that falls due, so
     * countdown ticks happen instantly.
     */
    private void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean splashShown() {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SplashFragment);
    }

    @Test
    public void splashCountsDownOverHomePageAndRemovesItself() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(AppConfig.getHomeUrl(), Page.lastUrl(webView));
        SimpleDraweeView image = activity.findViewById(R.id.sdv_splash);
        // The trailing comma makes the match stop at the end of the URI, so a longer URI starting
        // with the splash URL would not pass.
        assertTrue(image.getController().toString().contains("uri=" + AppConfig.getSplashUrl() + ","));
        Button skip = activity.findViewById(R.id.bt_countdown);
        // Worked timeline: after 1 s the label reads 2 s, after 2 s it reads 1 s with the splash
        // still there, and after 3 s the fragment and its button are gone.
        wait(1);
        assertEquals("跳过(2s)", skip.getText().toString());
        wait(1);
        assertEquals("跳过(1s)", skip.getText().toString());
        assertTrue(splashShown());
        wait(1);
        assertFalse(splashShown());
        // A null lookup shows that the button was removed from the hierarchy, not just hidden.
        assertNull(activity.findViewById(R.id.bt_countdown));
    }

    @Test
    public void tappingSkipRemovesSplashAtOnce() {
        launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.bt_countdown).performClick();
        Page.idle();
        assertFalse(splashShown());
    }

    @Test
    public void h5HeaderSetsTitleBarAndHistory() {
        launch(new Intent(Intent.ACTION_MAIN));
        View bar = activity.findViewById(R.id.action_bar_container);
        TextView title = activity.findViewById(R.id.action_bar_title);
        ViewGroup left = activity.findViewById(R.id.left_panel);
        ShadowWebView page = Page.of(webView);
        ZAJSInterface app = Page.app(webView);

        // Two history entries are pushed first so that the clearing done by the "index" header can
        // be seen as a list size of 0.
        page.pushEntryToHistory(AppConfig.getBaseUrl() + "/a");
        page.pushEntryToHistory(AppConfig.getBaseUrl() + "/b");
        // An "index" header sets the title, leaves the left panel empty and paints the bar opaque
        // 0xFFE65100.
        app.AppSetH5Header("{\"title\":\"产品中心\",\"type\":\"index\"}");
        Page.idle();
        assertEquals("产品中心", title.getText().toString());
        assertEquals(0, left.getChildCount());
        assertEquals(0xFFE65100, barColor(bar));
        assertEquals(0, webView.copyBackForwardList().getSize());

        // An empty type puts one view in the left panel and paints the bar white, and the bar
        // stays visible.
        app.AppSetH5Header("{\"title\":\"保单详情\",\"type\":\"\"}");
        Page.idle();
        assertEquals("保单详情", title.getText().toString());
        assertEquals(1, left.getChildCount());
        assertEquals(0xFFFFFFFF, barColor(bar));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // This header differs from the last one only in its title, yet it hides the whole bar.
        app.AppSetH5Header("{\"title\":\"我的\",\"type\":\"\"}");
        Page.idle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    private static int barColor(View bar) {
        // Assumes the bar's background is a GradientDrawable and reads the colour of its default
        // state.
        return ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void pageProgressAndTitleAlphaReachTheScreen() {
        launch(new Intent(Intent.ACTION_MAIN));
        View loading = activity.findViewById(R.id.loading_container);
        ZAJSInterface app = Page.app(webView);
        app.showAppLocalProgress(true);
        Page.idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
        app.showAppLocalProgress(false);
        Page.idle();
        assertEquals(View.GONE, loading.getVisibility());

        // 网页的加载进度: ZAWebChromeClient -> ZAWebView.updateLoadingProgress
        android.webkit.WebView inner = (android.webkit.WebView) webView.getView();
        // Worked values: progress 10 leaves the indicator hidden, 50 shows it, and 100 hides it
        // again.
        Page.of(webView).getWebChromeClient().onProgressChanged(inner, 10);
        Page.idle();
        assertEquals(View.GONE, loading.getVisibility());
        Page.of(webView).getWebChromeClient().onProgressChanged(inner, 50);
        Page.idle();
        assertEquals(View.VISIBLE, loading.getVisibility());
        Page.of(webView).getWebChromeClient().onProgressChanged(inner, 100);
        Page.idle();
        assertEquals(View.GONE, loading.getVisibility());

        // An alpha factor of 0 makes the bar's background fully transparent.
        app.titleColorSet(0f);
        Page.idle();
        assertEquals(0, activity.findViewById(R.id.action_bar_container).getBackground().getAlpha());
    }

    @Test
    public void pushedMessageOpensInWebScreen() {
        ActivityStack.getInstance().finishAll(); // 应用没有在运行
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"extraInfo\":\"%2Fmsg%2Fdetail.htm%3Fid%3D7\"}");
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
        // With no activity running, the receiver starts MainActivity from the application, so the
        // started intent is read from the application's shadow.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String msgUrl = AppConfig.getBaseUrl() + "/msg/detail.htm?id=7";
        assertEquals(msgUrl, start.getStringExtra("msgUrl"));

        // Relaunching with the receiver's intent makes MainActivity forward msgUrl to the web
        // screen as its url extra.
        launch(start);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(),
                activity.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        assertEquals(msgUrl, web.getStringExtra("url"));
    }

    @Test
    public void backKeyGoesThroughHistoryAfterSplash() {
        launch(new Intent(Intent.ACTION_MAIN));
        // Moves past the three-second splash so that the back key reaches the web view.
        wait(3);
        ShadowWebView page = Page.of(webView);
        page.pushEntryToHistory(AppConfig.getHomeUrl());
        page.pushEntryToHistory(AppConfig.getBaseUrl() + "/mobile/news.htm");
        // Back is sent as a key down followed by a key up. The result is exactly one goBack on the
        // page, and the activity does not finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }
}
