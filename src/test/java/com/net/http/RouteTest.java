package com.net.http;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.Proxy;

import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RouteTest {
    static final SSLSocketFactory SSL = (SSLSocketFactory) SSLSocketFactory.getDefault();
    static final InetSocketAddress SOCKET = InetSocketAddress.createUnresolved("example.com", 443);
    static final Proxy HTTP_PROXY = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("proxy", 8080));

    @Test
    public void equalOverAddressProxyAndSocketAddress() {
        Route route = new Route(new Address("example.com", 443, SSL), Proxy.NO_PROXY, SOCKET);
        Route same = new Route(new Address("example.com", 443, SSL), Proxy.NO_PROXY, SOCKET);
        assertEquals(route, same);
        assertEquals(route.hashCode(), same.hashCode());
        assertNotEquals(route, new Route(new Address("example.com", 443, null), Proxy.NO_PROXY, SOCKET));
        assertNotEquals(route, new Route(new Address("example.com", 443, SSL), HTTP_PROXY, SOCKET));
        assertNotEquals(route, new Route(new Address("example.com", 443, SSL), Proxy.NO_PROXY,
                InetSocketAddress.createUnresolved("example.com", 8443)));
    }

    @Test
    public void requiresTunnelOnlyForSslBehindHttpProxy() {
        Address https = new Address("example.com", 443, SSL);
        assertTrue(new Route(https, HTTP_PROXY, SOCKET).requiresTunnel());
        assertFalse(new Route(https, Proxy.NO_PROXY, SOCKET).requiresTunnel());
        assertFalse(new Route(https, new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved("socks", 1080)), SOCKET).requiresTunnel());
        assertFalse(new Route(new Address("example.com", 80, null), HTTP_PROXY, SOCKET).requiresTunnel());
    }

    @Test
    public void nullArgumentsAreRefused() {
        Address address = new Address("example.com", 443, SSL);
        Object[][] cases = {{null, Proxy.NO_PROXY, SOCKET}, {address, null, SOCKET}, {address, Proxy.NO_PROXY, null}};
        for (Object[] c : cases) {
            try {
                new Route((Address) c[0], (Proxy) c[1], (InetSocketAddress) c[2]);
                fail();
            } catch (NullPointerException expected) {
            }
        }
    }
}
