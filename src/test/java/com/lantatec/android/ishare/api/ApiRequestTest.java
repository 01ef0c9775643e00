/*
 * Tests how ApiRequest reads responses and picks an HTTP method. It runs against a JDK HttpServer
 * on a free loopback port, which logs "METHOD path" for each request and answers with whatever
 * body holds. A request is run on the test thread and its response is read as soon as run returns.
 * The mapping is: the errorCode number when one is given, 0 for success with a blank code, -100
 * for failure without a code. A non-JSON body gives HTTP status 200 with null data, and no server
 * gives -99 with the connect-failed text.
 */
package com.lantatec.android.ishare.api;

import com.lantatec.android.ishare.R;
import com.lantatec.android.ishare.api.request.ImageRequest;
import com.lantatec.android.ishare.api.request.LatestVersionRequest;
import com.lantatec.android.ishare.api.request.LoginRequest;
import com.lantatec.android.ishare.api.request.LogoutRequest;
import com.lantatec.android.ishare.api.request.MessageCountRequest;
import com.lantatec.android.ishare.api.request.TotalMoneyRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** ApiRequest against a server that answers every path with {@link #body}. */
@RunWith(AppTestRunner.class)
public class ApiRequestTest {
    HttpServer server;
    String body;
    /**
     * Synchronized because the handler adds entries on server threads while the test reads the
     * list.
     */
    final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            received.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the UTF-8 byte count, which can differ from the string length.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        // The base URL must point at this port before any request is built.
        System.setProperty("ishare.baseUrl", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ApiRequest run(ApiRequest request) {
        request.run();
        return request;
    }

    @Test
    public void errorCodeOutranksSuccessFlag() {
        // success is true, but errorCode "1001" still sets code 1001, with message "m" and data
        // "v".
        body = "{\"success\":true,\"errorCode\":\"1001\",\"errorMsg\":\"m\",\"value\":\"v\"}";
        ApiRequest request = run(new MessageCountRequest());
        assertEquals(1001, request.response.getCode());
        assertEquals("m", request.response.getMessage());
        assertEquals("v", request.response.getData());

        body = "{\"success\":true,\"errorCode\":\"\",\"errorMsg\":\"\",\"value\":\"v\"}";
        assertEquals(0, run(new MessageCountRequest()).response.getCode());
        // success false with a blank errorCode maps to -100.
        body = "{\"success\":false,\"errorCode\":\"\",\"errorMsg\":\"no\",\"value\":\"\"}";
        assertEquals(-100, run(new MessageCountRequest()).response.getCode());
    }

    @Test
    public void badEnvelopeLeavesDataNull() {
        // There is no value field, so data stays null while the code still comes from errorCode.
        body = "{\"success\":false,\"errorCode\":\"1002\",\"errorMsg\":\"m\"}";
        ApiRequest request = run(new MessageCountRequest());
        assertEquals(1002, request.response.getCode());
        assertNull(request.response.getData());

        // A body that is not JSON leaves the HTTP status 200 as the code.
        body = "<html>not json</html>";
        request = run(new MessageCountRequest());
        assertEquals(200, request.response.getCode());
        assertNull(request.response.getData());
    }

    @Test
    public void noConnectionGivesMinus99() {
        // With the server already stopped the connection fails, giving -99.
        server.stop(0);
        ApiRequest request = run(new MessageCountRequest());
        assertEquals(-99, request.response.getCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.http_connect_failed_prompt),
                request.response.getMessage());
    }

    @Test
    public void getForTheThreeGetPathsPostOtherwise() {
        body = "{\"success\":true,\"errorCode\":\"\",\"errorMsg\":\"\",\"value\":\"\"}";
        ApiRequest[] requests = {new ImageRequest(), new MessageCountRequest(), new TotalMoneyRequest(),
                new LoginRequest(), new LatestVersionRequest(), new LogoutRequest()};
        for (ApiRequest request : requests) {
            run(request);
        }
        // The log follows the array order, since each run finishes before the next one starts.
        assertEquals("[GET /string/img, GET /message/countMessage, GET /finance/getTotalMoney, POST /user/login,"
                + " POST /version/queryLatestVersionRecord, POST /loginuser/loginout]", received.toString());
    }
}
