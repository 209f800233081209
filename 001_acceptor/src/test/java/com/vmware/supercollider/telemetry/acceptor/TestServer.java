/*
 * Runs a JDK HTTP server on a free localhost port from construction on, with one handler for every
 * path. The handler reads the whole body and records the method, request URI, headers and body,
 * then asks the current answer function for the reply. reset clears the record and restores the
 * 201 default. The copy-on-write list and the volatile field let test threads read what the server
 * thread writes.
 */
package com.vmware.supercollider.telemetry.acceptor;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * An HTTP server started inside a test, playing the upstream or a proxy (it takes the absolute-URI request line
 * that a client sends to a proxy): it records every request and answers as the test tells it.
 */
class TestServer {
    record Received(String method, String uri, Headers headers, String body) {
    }

    record Answer(int status, Map<String, String> headers, String body) {
    }

    static final Answer CREATED = new Answer(201, Map.of(), "");

    final List<Received> received = new CopyOnWriteArrayList<>();
    /**
     * Tests swap this function to change the reply; the server thread reads it once per request.
     */
    volatile Function<Received, Answer> answer = request -> CREATED;
    private final HttpServer server;

    TestServer() {
        try {
            // Port 0 lets the system pick a free port, which port() reads back.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The request URI as sent: absolute for proxy requests, and path plus query otherwise.
            Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), body);
            received.add(request);
            Answer reply = answer.apply(request);
            reply.headers().forEach(exchange.getResponseHeaders()::add);
            byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
            // -1 tells the server there is no body; 0 would instead announce a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    String url() {
        return "http://localhost:" + port();
    }

    void reset() {
        received.clear();
        answer = request -> CREATED;
    }
}
