/*
 * Plain holder of two string fields that stay null until set; it has no behaviour of its own.
 */
package com.minofen.appbasemodule.webview;

/**
 * 回传给页面的分享结果
 */
public class ShareResult {
    public String type;
    public String code;
}
