/*
 * Declares what page script can call. WebView calls these methods on its JavaScript thread, not
 * the main thread, so implementations that touch views must post their work to the UI thread, as
 * MainActivity.setTitleBarAlpha does. The arguments arrive already converted from JavaScript
 * values to Java strings, booleans and floats.
 */
package com.lantatec.android.ishare.webview;

import android.webkit.JavascriptInterface;

/**
 * 页面调用原生功能的桥, 以 getName() 的名字注册到页面 (window.app)。ZAWebView 实现各方法。
 */
public abstract class ZAJSInterface {

    /**
     * 页面里对象的名字
     */
    public String getName() {
        return "app";
    }

    @JavascriptInterface
    public abstract void showAppLocalProgress(boolean state);

    @JavascriptInterface
    public abstract void appLogin(String callbackName, String route);

    @JavascriptInterface
    public abstract void appAboutDisplay();

    @JavascriptInterface
    public abstract void closeWebview();

    @JavascriptInterface
    public abstract void takeUserImage(String callback);

    @JavascriptInterface
    public abstract void userCamera(String callback);

    @JavascriptInterface
    public abstract void userPhotos(String callback);

    @JavascriptInterface
    public abstract void appLogout();

    @JavascriptInterface
    public abstract void AppSetH5Header(String json);

    @JavascriptInterface
    public abstract void setRightWebViewMenu(String json);

    @JavascriptInterface
    public abstract void setLeftWebViewMenu(String json);

    @JavascriptInterface
    public abstract void appLocalShare(String json);

    @JavascriptInterface
    public abstract void titleColorSet(float alpha);

    @JavascriptInterface
    public abstract void readPdf(String pdf, String title);

    @JavascriptInterface
    public abstract void readDocument(String type, String url, String param);
}
