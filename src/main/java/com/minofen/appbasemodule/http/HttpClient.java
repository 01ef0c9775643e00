/*
 * post and get each build an okhttp Request from the parameters. send then adds the headers, runs
 * the call synchronously with a per-call time limit, and wraps the status code and body in an
 * ApiResponse. Because execute() blocks the calling thread, callers must be off the Android main
 * thread.
 */
package com.minofen.appbasemodule.http;

import com.minofen.appbasemodule.utils.GsonUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步发送 HTTP 请求。连不上服务器时返回码为 -99，否则为 HTTP 状态码，data 为响应正文。
 */
public class HttpClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** 参数以 JSON 对象作为正文发送 (值为 null 的参数不发) */
    public static ApiResponse post(String url, List<HttpParam> params, List<HttpParam> headers, int timeoutMs) {
        // LinkedHashMap keeps parameter order in the JSON. With duplicate names, the last value
        // wins but stays at the first name's position; for example, a=1, b=2, a=3 gives
        // {"a":"3","b":"2"}.
        Map<String, String> body = new LinkedHashMap<>();
        for (HttpParam param : params) {
            body.put(param.name, param.value);
        }
        RequestBody requestBody = RequestBody.create(JSON, GsonUtils.gson.toJson(body));
        return send(new Request.Builder().url(url).post(requestBody), headers, timeoutMs);
    }

    /** 参数拼在查询串里 (url 已带 '?' 时接在后面) */
    public static ApiResponse get(String url, List<HttpParam> params, List<HttpParam> headers, int timeoutMs) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL. This happens before
        // send, so that case does not become -99.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (HttpParam param : params) {
            // Names and values are percent-encoded. A null value adds the bare name, as in "?a",
            // with no "=".
            builder.addQueryParameter(param.name, param.value);
        }
        return send(new Request.Builder().url(builder.build()), headers, timeoutMs);
    }

    private static ApiResponse send(Request.Builder builder, List<HttpParam> headers, int timeoutMs) {
        for (HttpParam header : headers) {
            // okhttp 不接受值为 null 的请求头
            if (header.value != null) {
                builder.addHeader(header.name, header.value);
            }
        }
        ApiResponse response = new ApiResponse();
        // Every request uses the one client from HttpClientHolder; the per-call timeout is set on
        // each Call.
        Call call = HttpClientHolder.instance.getClient().newCall(builder.build());
        // 整个请求 (连接、发送、读取) 的时限
        call.timeout().timeout(timeoutMs, TimeUnit.MILLISECONDS);
        try (Response resp = call.execute()) {
            response.setCode(resp.code());
            // Any status, including 4xx and 5xx, still returns its code and body. Only an
            // IOException, such as no connection or the call time limit expiring, gives -99.
            response.setData(resp.body().string());
        } catch (IOException e) {
            response.setCode(-99);
        }
        return response;
    }
}
