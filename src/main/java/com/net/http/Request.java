package com.net.http;

/**
 * HTTP 请求 (Authenticator 的返回类型)
 */
public final class Request {
}
