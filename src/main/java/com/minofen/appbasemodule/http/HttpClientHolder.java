/*
 * Singleton that lazily builds one OkHttpClient and hands the same instance to every caller.
 */
package com.minofen.appbasemodule.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Http Client 管理器
 */
public class HttpClientHolder {
    public static final HttpClientHolder instance = new HttpClientHolder();
    boolean enabled = true;
    private OkHttpClient client = null;

    private HttpClientHolder() {
    }

    /**
     * Synchronized so that concurrent first calls cannot build two clients; every later call
     * returns the cached one.
     */
    synchronized public OkHttpClient getClient() {
        if (client == null) {
            // 两项超时均为 30 秒
            client = new OkHttpClient.Builder()
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }
}
