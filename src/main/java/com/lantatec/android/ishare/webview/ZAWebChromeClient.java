/*
 * Forwards the X5 web view's file chooser requests to an optional listener, falling back to the
 * default behaviour when none is set. It also pushes page load progress into ZAWebView. There are
 * two chooser entry points: openFileChooser, the older form that reports one Uri, and
 * onShowFileChooser, which reports an array of Uris.
 */
package com.lantatec.android.ishare.webview;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5 的 WebChromeClient: 把文件选择交给 OnShowFileChooserListener, 把加载进度交给 ZAWebView 的进度条
 */
public class ZAWebChromeClient extends WebChromeClient {

    public interface OnShowFileChooserListener {
        void onOpenFileChooser(ValueCallback<Uri> callback, String acceptType, String capture);

        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                  WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * Null means both chooser calls go to the default WebChromeClient handling.
     */
    private OnShowFileChooserListener fileChooserListener;

    public void setOnShowFileChooserListener(OnShowFileChooserListener listener) {
        this.fileChooserListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress reaches a progress bar only when this client is attached to a ZAWebView; any
        // other WebView gets just the base handling.
        if (view instanceof ZAWebView) {
            ((ZAWebView) view).updateLoadingProgress(newProgress);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        if (fileChooserListener != null) {
            fileChooserListener.onOpenFileChooser(callback, acceptType, capture);
        } else {
            super.openFileChooser(callback, acceptType, capture);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The listener's result is returned unchanged. Returning true means it takes on calling
        // filePathCallback itself, with null to cancel; otherwise the page can receive no further
        // chooser results.
        if (fileChooserListener != null) {
            return fileChooserListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
