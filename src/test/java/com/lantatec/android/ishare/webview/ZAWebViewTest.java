/*
 * These tests exercise ZAWebView on its own. Every loadUrl writes cookies for the host it loads,
 * and the login token is added only for the base URL's host. Login and register pages are
 * recognised by URL path. Each result method loads a particular javascript: URL, which the tests
 * read back as the last loaded URL through Page. Teardown clears the user so a token set here
 * cannot reach other tests.
 */
package com.lantatec.android.ishare.webview;

import com.lantatec.android.ishare.appbase.AppManager;
import com.minofen.appbasemodule.webview.LocalShareData;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ZAWebViewTest {
    ZAWebView webView;

    @Before
    public void setUp() {
        webView = new ZAWebView(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppManager.getInstance().clearUserInfo();
    }

    @Test
    public void everyLoadWritesCookiesForThePageHost() {
        // Cookies are written per host, so another path on the same host sees them; with no
        // logged-in user there is no token.
        webView.loadUrl("http://127.0.0.1:8080/!/");
        String cookies = CookieManager.getInstance().getCookie("http://127.0.0.1:8080/other");
        assertTrue(cookies.contains("http_ostype=android"));
        assertTrue(cookies.contains("http_appVersion=1.0.0"));
        assertFalse(cookies.contains("http_usertoken"));

        AppManager.getInstance().getUserInfo().setUserToken("tk1");
        // The token cookies are only written when the loaded host matches the base URL, so the
        // base is pointed at the same host first; both http_usertoken and ZATECH1000100 carry the
        // token.
        System.setProperty("ishare.baseUrl", "http://127.0.0.1:8080");
        webView.loadUrl("http://127.0.0.1:8080/mobile/order.htm");
        cookies = CookieManager.getInstance().getCookie("http://127.0.0.1:8080/");
        assertTrue(cookies.contains("http_usertoken=tk1"));
        assertTrue(cookies.contains("ZATECH1000100=tk1"));
        // 别的站点拿不到登录凭证
        webView.loadUrl("http://other.example/page.htm");
        // A page on another host gets cookies without the token.
        assertFalse(CookieManager.getInstance().getCookie("http://other.example/").contains("tk1"));
    }

    @Test
    public void loginAndRegisterUrlsAreKnownByPath() {
        // Detection matches the path, so "/open/login" with a query counts, but the same text
        // inside a query does not.
        assertTrue(webView.isLoginUrl("https://app.company.example/open/login?next=1"));
        assertTrue(webView.isLoginUrl("https://app.company.example/mobile/login.htm"));
        assertFalse(webView.isLoginUrl("https://app.company.example/!/?from=/open/login"));
        assertTrue(webView.isRegisterUrl("https://app.company.example/mobile/register.htm"));
        assertFalse(webView.isRegisterUrl("https://app.company.example/!/?from=mobile/register"));
    }

    private void assertLoads(String js) {
        assertEquals(js, Page.lastUrl(webView));
    }

    @Test
    public void callsLoadTheirJavascript() {
        webView.tryToGetWebviewTitle();
        assertLoads("javascript:AppGetH5Header()");

        ZAWebView.AreaInfo area = new ZAWebView.AreaInfo();
        area.province = "广东省";
        area.city = "深圳市";
        webView.setAreaChooseResult(area);
        // The area result is passed as a single-quoted JSON string under the name
        // popUpAddressChooseView.
        assertLoads("javascript:app2js_onDataResult('popUpAddressChooseView','{\"province\":\"广东省\",\"city\":\"深圳市\"}')");

        ZAWebView.ImageUploadResult upload = new ZAWebView.ImageUploadResult();
        upload.local = "/a.jpg";
        upload.url = "http://x/a.jpg";
        webView.setImageUploadResult(upload);
        assertLoads("javascript:app2js_onDataResult('takeUserImage','{\"local\":\"/a.jpg\",\"url\":\"http://x/a.jpg\"}')");

        LocalShareData share = new LocalShareData();
        share.cbname = "onShare";
        // The share result calls cbname with an object whose code is the string "0", not a number.
        webView.setShareResult("timeline", 0, share);
        assertLoads("javascript:onShare({\"type\":\"timeline\",\"code\":\"0\"})");

        webView.faceDetectResult("b64", "img1");
        // Face and ID-card results use a different format: a double-quoted string holding newlines
        // and single-quoted keys.
        assertLoads("javascript:retStartFaceDetect(\"{\n'result':'b64',\n'img':'img1'\n}\")");
        webView.idCardDetectResult("head", "portrait", "id1");
        assertLoads("javascript:retStartIDCardDetect(\"{\n'result':'head',\n'imgPortrait':'portrait',\n'img':'id1'\n}\")");

        // A null channel defaults to "reader"; STATUS_READ_SUCCESS becomes code 3 and
        // STATUS_DOWNLOAD_CANCEL code 1.
        webView.notifyPdfResult(null, ZAWebView.STATUS_READ_SUCCESS, "ok");
        assertLoads("javascript:app2js_onDataResult('reader','{\"code\":3,\"message\":\"ok\"}')");
        webView.notifyPdfResult("excel", ZAWebView.STATUS_DOWNLOAD_CANCEL, "取消下载");
        assertLoads("javascript:app2js_onDataResult('excel','{\"code\":1,\"message\":\"取消下载\"}')");

        // An empty argument gives a call with no arguments; otherwise the argument is
        // single-quoted.
        webView.invokeJavaScriptMethod("onPick", "");
        assertLoads("javascript:onPick()");
        webView.invokeJavaScriptMethod("onPick", "x1");
        assertLoads("javascript:onPick('x1')");

        ZAWebView.LoginToJsResult login = new ZAWebView.LoginToJsResult();
        login.callbackName = "onLogin";
        login.token = "tk";
        login.route = "/r";
        webView.invokeJsByLogin(login);
        assertLoads("javascript:onLogin('tk','/r')");

        // 没有函数名时什么都不加载
        webView.invokeJavaScriptMethod("", "x2");
        // A null callbackName, like the empty names around it, loads nothing.
        login.callbackName = null;
        webView.invokeJsByLogin(login);
        share.cbname = "";
        webView.setShareResult("timeline", 0, share);
        // The last URL is still the onLogin call, so none of the three calls above loaded
        // anything.
        assertLoads("javascript:onLogin('tk','/r')");
    }
}
