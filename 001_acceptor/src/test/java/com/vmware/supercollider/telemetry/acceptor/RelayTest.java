package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * The relay jobs: each request reaches the upstream its path calls for, as the client sent it, and the upstream's
 * answer comes back.
 */
class RelayTest extends AcceptorTestBase {

    @Test
    void pathAndQueryWithSpaceAndPercentReachTheUpstreamEncodedOnce() throws Exception {
        HttpResponse<String> response = send("POST",
                "/sc/api/collectors/vSphere%208.0%25/batch?collection_id=a%20b%25c&flag", "{\"k\":1}");

        assertThat(response.statusCode()).isEqualTo(201);
        assertThat(scapi.received).singleElement().satisfies(request -> {
            assertThat(request.uri()).isEqualTo("/sc/api/collectors/vSphere%208.0%25/batch?collection_id=a%20b%25c&flag");
            assertThat(request.body()).isEqualTo("{\"k\":1}");
        });
    }
}
