/*
 * An immutable value naming one way to reach a host: the target Address, the Proxy, and the socket
 * address. The constructor rejects nulls, and equals and hashCode use all three fields, so equal
 * routes behave the same as keys in hash-based sets and maps. requiresTunnel reports the case of
 * TLS through an HTTP proxy.
 */
package com.net.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 代表到主机的一条路由：地址、代理和套接字地址。
 */
public final class Route {
    final Address address;
    final Proxy proxy;
    final InetSocketAddress socketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        // Rejecting nulls here lets equals, hashCode and requiresTunnel use the fields without
        // null checks.
        if (address == null)        throw new NullPointerException("address == null");
        if (proxy == null)          throw new NullPointerException("proxy == null");
        if (socketAddress == null)  throw new NullPointerException("inetSocketAddress == null");
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    public Address getAddress() {
        return address;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    /**
     * 返回true，如果地址的sslSocketFactory非空且使用HTTP代理
     */
    public boolean requiresTunnel() {
        // True only when TLS is configured and the proxy is of type HTTP; a direct or SOCKS route
        // gives false.
        return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Route) {
            Route other = (Route)obj;
            return address.equals(other.address)
                    && proxy.equals(other.proxy)
                    && socketAddress.equals(other.socketAddress);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is folded in with multiplier 31, so routes that are equal by equals
        // always get the same hash.
        int result = 17;
        result = 31 * result + address.hashCode();
        result = 31 * result + proxy.hashCode();
        result = 31 * result + socketAddress.hashCode();
        return result;
    }
}
