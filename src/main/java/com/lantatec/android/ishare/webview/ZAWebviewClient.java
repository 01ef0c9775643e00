package com.lantatec.android.ishare.webview;

import com.tencent.smtt.sdk.WebViewClient;

/**
 * ZAWebView 的 X5 WebViewClient (ZAWebView 覆盖页面开始和结束的回调)
 */
public class ZAWebviewClient extends WebViewClient {
}
