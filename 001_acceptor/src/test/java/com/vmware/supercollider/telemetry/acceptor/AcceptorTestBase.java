package com.vmware.supercollider.telemetry.acceptor;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Starts the service as Spring joins it, on a random port, with CEIP on and both upstream base URLs pointing at
 * servers started inside the test; subclasses send it requests as a client would.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "broadcom.telemetry.ceip.default-value=true",
        "broadcom.telemetry.telemetry.initial-delay-seconds=3600",
        "broadcom.telemetry.telemetry.environment=TESTING"})
abstract class AcceptorTestBase {
    static final TestServer vcsa = new TestServer();
    static final TestServer scapi = new TestServer();

    private static final HttpClient client = HttpClient.newHttpClient();

    @LocalServerPort
    int port;

    @DynamicPropertySource
    static void upstreams(DynamicPropertyRegistry registry) {
        registry.add("broadcom.telemetry.servers.vcsa.base-url", vcsa::url);
        registry.add("broadcom.telemetry.servers.scapi.base-url", scapi::url);
    }

    @BeforeEach
    void resetUpstreams() {
        vcsa.reset();
        scapi.reset();
    }

    /**
     * Sends the path and query as written, unencoded again; a body is sent as JSON.
     */
    HttpResponse<String> send(String method, String pathAndQuery, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + pathAndQuery))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                                             : HttpRequest.BodyPublishers.ofString(body));
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        if (headers.length > 0) {
            request.headers(headers);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
