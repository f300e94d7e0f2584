/*
 * Checks HttpRequest.sendGet and sendPostWithHead against an in-process HttpServer. Each reply
 * shows the method, query, X-Token header and body that the call sent, and a second line shows how
 * the lines are joined.
 */
package com.lo.sdk;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/**
 * Against a server on 127.0.0.1 that echoes the request back: "METHOD query header body".
 */
public class HttpRequestTest {
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url is built from the port that was bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Token") + " " + body + "\nline2";
            // The length is the UTF-8 byte count of the same bytes written below.
            exchange.sendResponseHeaders(200, reply.getBytes("UTF-8").length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.getBytes("UTF-8"));
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendGetAppendsTheParamsAndJoinsTheLines() {
        // Trace: GET, query a=1&b=2, no X-Token header (null) and an empty body, so the first line
        // ends in a space; line2 is appended with no separator.
        assertEquals("GET a=1&b=2 null line2", HttpRequest.sendGet(url, "a=1&b=2"));
    }

    @Test
    public void sendGetAnswersEmptyWhenTheServerIsGone() {
        server.stop(0);
        // With the server stopped, the call answers an empty string instead of throwing.
        assertEquals("", HttpRequest.sendGet(url, "a=1"));
    }

    @Test
    public void sendPostWithHeadSendsBodyAndHeadersAndAnswersOnItsCallback() throws Exception {
        CompletableFuture<String> result = new CompletableFuture<String>();
        HttpRequest.sendPostWithHead(url, "x=9", new String[]{"X-Token"}, new String[]{"t1"}, result::complete);
        // Parameters go in the body, so the query is null; the answer comes through the callback,
        // with the body and line2 joined as x=9line2.
        assertEquals("POST null t1 x=9line2", result.get(10, TimeUnit.SECONDS));
    }
}
