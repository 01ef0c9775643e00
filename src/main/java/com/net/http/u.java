package com.net.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * HTTP 客户端 (HttpClientHolder 持有)，由 okhttp3 完成收发。
 */
public class u {
    private OkHttpClient client = new OkHttpClient();

    /** 设置连接超时 */
    public void a(long timeout, TimeUnit unit) {
        client = client.newBuilder().connectTimeout(timeout, unit).build();
    }

    /** 设置读取超时 */
    public void b(long timeout, TimeUnit unit) {
        client = client.newBuilder().readTimeout(timeout, unit).build();
    }

    /** 为请求建一个调用 */
    public Call newCall(okhttp3.Request request) {
        return client.newCall(request);
    }
}
