package com.net.http;

/**
 * HTTP 请求 (Authenticator 的参数类型)
 */
public final class Request {
}
