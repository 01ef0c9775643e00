/*
 * Value object naming an origin server by host, port and socket factory, usable as a map key.
 * equals and hashCode agree because both use the same three fields, with the factory compared by
 * identity.
 */
package com.net.http;

import javax.net.ssl.SSLSocketFactory;

/**
 * 源服务器的地址：主机、端口，以及 HTTPS 时用的 SSLSocketFactory (HTTP 时为 null)。
 */
public final class Address {
    final String host;
    final int port;
    final SSLSocketFactory sslSocketFactory;

    public Address(String host, int port, SSLSocketFactory sslSocketFactory) {
        this.host = host;
        this.port = port;
        this.sslSocketFactory = sslSocketFactory;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Address) {
            Address other = (Address) obj;
            // host must be non-null, since both equals and hashCode call methods on it.
            return host.equals(other.host)
                    && port == other.port
                    && sslSocketFactory == other.sslSocketFactory;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Standard 17/31 mixing; a null factory adds 0, which matches equals treating two nulls as
        // equal.
        int result = 17;
        result = 31 * result + host.hashCode();
        result = 31 * result + port;
        result = 31 * result + (sslSocketFactory != null ? sslSocketFactory.hashCode() : 0);
        return result;
    }
}
