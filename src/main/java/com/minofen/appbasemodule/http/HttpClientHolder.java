package com.minofen.appbasemodule.http;

import com.net.http.u;

import java.util.concurrent.TimeUnit;

/**
 * Http Client 管理器
 */
public class HttpClientHolder {
    public static final HttpClientHolder instance = new HttpClientHolder();
    boolean enabled = true;
    private u client = null;

    private HttpClientHolder() {
    }

    /**
     * Synchronized so concurrent first calls build only one client.
     */
    synchronized public u getClient() {
        if (client == null) {
            client = new u();
            // 两项超时均为 30 秒
            client.a(30000L, TimeUnit.MILLISECONDS);
            client.b(30000L, TimeUnit.MILLISECONDS);
        }
        return client;
    }
}
