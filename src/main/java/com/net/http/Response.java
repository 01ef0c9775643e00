package com.net.http;

/**
 * HTTP 响应 (Authenticator 的返回类型)
 */
public final class Response {
}
