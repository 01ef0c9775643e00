package com.lantatec.android.ishare.webview;

import android.os.Looper;

import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * The page's side of a ZAWebView under Robolectric, where no script runs: the X5 WebView wraps a
 * platform WebView, whose shadow keeps the loaded URLs, the history and the JS interfaces.
 */
public class Page {

    /**
     * The X5 view's getView is the platform WebView, whose shadow records loads and interfaces.
     */
    public static ShadowWebView of(ZAWebView webView) {
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** The object the page calls as window.app. */
    public static ZAJSInterface app(ZAWebView webView) {
        return (ZAJSInterface) of(webView).getJavascriptInterface("app");
    }

    /**
     * Every call into the page loads a javascript: URL, so the last loaded URL is the last call
     * made.
     */
    public static String lastUrl(ZAWebView webView) {
        return of(webView).getLastLoadedUrl();
    }

    /** Runs what the bridge posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
