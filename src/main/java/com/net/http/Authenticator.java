package com.net.http;

import java.io.IOException;
import java.net.Proxy;

/**
 * 处理认证请求
 */
public interface Authenticator {

    /** 处理源服务器的身份验证 */
    Request authenticate(Proxy proxy, Response response) throws IOException;

    /**
     * 处理代理服务器的身份验证
     */
    Request authenticateProxy(Proxy proxy, Response response) throws IOException;
}
