/*
 * Tests the share flow end to end. A stub backend serves a page into WebViewActivity, and the test
 * calls the page's "app" JavaScript bridge to ask for a share. It then clicks an item in the
 * AlertDialog that appears and waits for either a toast or the intent the WeChat SDK starts.
 * WeChat's reply is imitated by launching WXEntryActivity with an answer intent built by
 * WXEntryActivityTest. The WebView's last loaded URL then shows whether the page's callback ran.
 * The `sent` field carries the captured request from wechatStarted to the assertions, so it has to
 * be cleared before a second share.
 */
package com.lantatec.android.ishare.widget.share;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.activity.webview.WebViewActivity;
import com.lantatec.android.ishare.appbase.AppConfig;
import com.lantatec.android.ishare.webview.ZAJSInterface;
import com.lantatec.android.ishare.webview.ZAWebView;
import com.lantatec.android.ishare.wxapi.WXEntryActivity;
import com.lantatec.android.ishare.wxapi.WXEntryActivityTest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDialogTest {
    /**
     * A new backend is started before each test and stopped after it. Its returned address becomes
     * the app's base URL.
     */
    StubBackend backend;
    /**
     * Address of share.htm on the stub backend. It is also the expected last loaded URL whenever
     * the page must not have been called back.
     */
    String pageUrl;
    /**
     * The platform WebView inside ZAWebView. Its shadow exposes the registered JavaScript
     * interfaces and the last URL loaded.
     */
    android.webkit.WebView page;

    /**
     * Once set, this stays non-null across later wechatStarted calls, so each later call returns
     * true at once.
     */
    SendMessageToWX.Req sent;

    /** WeChat's signing certificate: the SDK checks it before it hands anything to WeChat. */
    static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302"
            + "383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355"
            + "040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564"
            + "313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f"
            + "706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a17"
            + "0d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f"
            + "6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e742047"
            + "75616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e06035504"
            + "03130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb13"
            + "23670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859"
            + "e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c37355"
            + "0ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c"
            + "8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93e"
            + "ce5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Registers a package under WeChat's package name, signed with the certificate above, in the
     * shadow package manager. This lets the SDK's installed-and-signed check pass. Without this
     * call the share takes the no-WeChat toast path, which is the path the first test relies on.
     */
    private static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** What the SDK started WeChat with, if it did. */
    private boolean wechatStarted() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is inspected only once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents aimed at any other package are dropped here and never decoded.
        if (intent != null && "com.tencent.mm".equals(intent.getComponent().getPackageName())) {
            // Rebuilds the request from the extras bundle the SDK wrote into the intent.
            sent = new SendMessageToWX.Req(intent.getExtras());
        }
        return sent != null;
    }

    @Before
    public void openPage() throws Exception {
        backend = new StubBackend();
        // The property must be set before AppConfig.getBaseUrl is read on the next line; otherwise
        // pageUrl would not point at the stub.
        System.setProperty("ishare.baseUrl", backend.start(0));
        pageUrl = AppConfig.getBaseUrl() + "/share.htm";
        Intent intent = new Intent("com.lantatec.android.ishare.webview").putExtra("url", pageUrl);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow lookups below need the platform WebView, so it is unwrapped from ZAWebView
        // here.
        page = (android.webkit.WebView) ((ZAWebView) activity.findViewById(R.id.webview)).getView();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The page asks for a share through the bridge, the user picks a target (0 friend, 1 timeline). */
    private void pageShares(String json, int target, BooleanSupplier done) throws InterruptedException {
        ((ZAJSInterface) shadowOf(page).getJavascriptInterface("app")).appLocalShare(json);
        // Runs the work posted by the bridge call so the dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The clicked item index selects the target: 0 is friend, 1 is timeline.
        shadowOf(dialog).clickOnItem(target);
        // Polls up to 100 times at 50 ms, about 5 seconds, and runs the main looper on each pass,
        // because the outcome can arrive after the click. On timeout it returns quietly, and the
        // assertions that follow report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Launches WXEntryActivity with WeChat's answer intent for this error code, then runs the
     * looper so the answer's effects reach the page.
     */
    private void wechatAnswers(int errCode) {
        Robolectric.buildActivity(WXEntryActivity.class, WXEntryActivityTest.sendMessageAnswer(errCode)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutWeChatToastShowsAndPageHearsNothing() throws Exception {
        // WeChat is not installed in this test, so the wait ends as soon as any toast appears.
        pageShares("{\"title\":\"t\",\"url\":\"" + pageUrl + "\",\"cbname\":\"onShared\"}", 0,
                () -> ShadowToast.getLatestToast() != null);
        assertEquals("没有检测到微信", ShadowToast.getTextOfLatestToast());

        // A success answer after a share that never reached WeChat leaves the page URL as the last
        // load, so onShared is not run.
        wechatAnswers(0);
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void sharesPageAndOnlySuccessCallsPage() throws Exception {
        // cbname names the JavaScript function the page wants called back; imgUrl points at a
        // backend image used for the thumbnail.
        String json = "{\"title\":\"保险\",\"desc\":\"说明\",\"url\":\"" + pageUrl + "\",\"imgUrl\":\""
                + AppConfig.getSplashUrl() + "\",\"cbname\":\"onShared\"}";
        installWeChat();
        // Item 1 picks the timeline scene.
        pageShares(json, 1, this::wechatStarted);
        SendMessageToWX.Req req = sent;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("保险", req.message.title);
        assertEquals("说明", req.message.description);
        assertEquals(pageUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // 72x128 的图缩成 100 高
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        // Width scales by the same factor as height: 72 × 100 / 128 = 56.25, which ends up as 56.
        assertEquals(56, thumb.getWidth());
        assertEquals(100, thumb.getHeight());

        // 取消不回调页面
        wechatAnswers(-2);
        assertEquals(pageUrl, shadowOf(page).getLastLoadedUrl());

        // 没有图也照样分享, 成功后回调页面
        sent = null;
        // Item 0 picks the friend scene, and this JSON has no title, description or image.
        pageShares("{\"url\":\"" + pageUrl + "\",\"cbname\":\"onShared\"}", 0, this::wechatStarted);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertNull(sent.message.thumbData);
        wechatAnswers(0);
        // The callback is loaded as a javascript: URL that calls the cbname function with no
        // arguments.
        assertEquals("javascript:onShared()", shadowOf(page).getLastLoadedUrl());
    }
}
