/*
 * Immutable name-value pair. HttpClient skips it as a header when value is null, and Gson leaves
 * it out of a JSON body.
 */
package com.minofen.appbasemodule.http;

/**
 * 请求参数或请求头：名称和值
 */
public class HttpParam {
    public final String name;
    public final String value;

    public HttpParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
