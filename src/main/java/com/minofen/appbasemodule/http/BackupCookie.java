package com.minofen.appbasemodule.http;

/**
 * 备份的 Cookie (ZAWebView 持有一个列表，尚未读写其内容)
 */
public class BackupCookie {
}
