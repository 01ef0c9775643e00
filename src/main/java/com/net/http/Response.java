package com.net.http;

/**
 * HTTP 响应 (Authenticator 的参数类型)
 */
public final class Response {
}
