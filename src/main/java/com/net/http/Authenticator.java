package com.net.http;

import java.io.IOException;
import java.net.Proxy;

/**
 * 处理认证请求
 */
public interface Authenticator {

    /** 处理源服务器的身份验证 */
    Response authenticate(Proxy proxy, Request response) throws IOException;

    /**
     * 处理代理服务器的身份验证
     */
    Response authenticateProxy(Proxy proxy, Request response) throws IOException;
}
