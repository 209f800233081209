/*
 * Starts the service with its shipped settings, except that both upstream base URLs point at one
 * local port where nothing listens. It then checks two answers a client gets with no upstream to
 * reach: a data post refused because CEIP is off by default, and a server-time request that fails
 * to connect. Unlike the subclasses of AcceptorTestBase, this class sets no CEIP default, so the
 * shipped default decides.
 */
package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The service starts with the shipped settings, the upstreams aside, which point at a port where nothing listens.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ApplicationTest {

    @Autowired
    TestRestTemplate restTemplate;

    @DynamicPropertySource
    static void unreachableUpstreams(DynamicPropertyRegistry registry) throws Exception {
        String url;
        // The system picks a free port and the socket frees it again on closing, so the URL names
        // a port that nothing is expected to listen on; both upstreams share it.
        try (ServerSocket socket = new ServerSocket(0)) {
            url = "http://localhost:" + socket.getLocalPort();
        }
        registry.add("broadcom.telemetry.servers.vcsa.base-url", () -> url);
        registry.add("broadcom.telemetry.servers.scapi.base-url", () -> url);
    }

    @Test
    void dataIsRefusedWhileCeipIsOffByDefault() {
        ResponseEntity<String> response = restTemplate.postForEntity("/api/hyper/send?_c=x", "{}", String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(response.getHeaders().getFirst("Content-Type")).isEqualTo("application/problem+json");
        assertThat(response.getBody()).contains("CeipDisabledException");
    }

    @Test
    void unreachableUpstreamAnswers500TransportException() {
        // With CEIP off, this path still passes the gate (CeipGateTest shows it relayed), so the
        // 500 comes from the failed connection and not from the gate.
        ResponseEntity<String> response = restTemplate.getForEntity("/api/v1/server_time", String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(response.getBody()).contains("TransportException");
    }
}
