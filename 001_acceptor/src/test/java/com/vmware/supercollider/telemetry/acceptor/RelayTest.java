/*
 * Checks, path by path, which upstream each relayed request reaches and in what form. Paths under
 * /ph or /ph-stg go to vcsa and other paths go to scapi, with method, path, query and body
 * unchanged. The upstream's status, headers and body come back to the client. Both upstreams
 * answer 201 with no body unless a test sets an answer, and AcceptorTestBase resets them before
 * each test.
 */
package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The relay jobs: each request reaches the upstream its path calls for, as the client sent it, and the upstream's
 * answer comes back.
 */
class RelayTest extends AcceptorTestBase {

    /**
     * Requires exactly one recorded request on that upstream; the uri is the path and query as the
     * upstream received them.
     */
    private static void assertRelayed(TestServer upstream, String method, String uri, String body) {
        assertThat(upstream.received).singleElement().satisfies(request -> {
            assertThat(request.method()).isEqualTo(method);
            assertThat(request.uri()).isEqualTo(uri);
            assertThat(request.body()).isEqualTo(body);
        });
    }

    @Test
    void pathAndQueryWithSpaceAndPercentReachTheUpstreamEncodedOnce() throws Exception {
        // The acceptor decodes %20 and %25 once, so it must encode them exactly once going out:
        // decoding twice would leave a stray "%", and encoding twice would give "%2520". The
        // parameter "flag" has no value and must come out as bare "flag", not "flag=".
        HttpResponse<String> response = send("POST",
                "/sc/api/collectors/vSphere%208.0%25/batch?collection_id=a%20b%25c&flag", "{\"k\":1}");

        assertThat(response.statusCode()).isEqualTo(201);
        assertRelayed(scapi, "POST", "/sc/api/collectors/vSphere%208.0%25/batch?collection_id=a%20b%25c&flag",
                "{\"k\":1}");
        assertThat(vcsa.received).isEmpty();
    }

    @Test
    void hyperGetGoesToVcsaForPhPathsAndToScapiOtherwise() throws Exception {
        // A GET carries no body, so the upstream records an empty string.
        assertThat(send("GET", "/ph/api/hyper/send?_c=c1&_i=i1&column_a=x", null).statusCode()).isEqualTo(201);
        assertThat(send("GET", "/api/hyper/send?_c=c2", null).statusCode()).isEqualTo(201);

        assertRelayed(vcsa, "GET", "/ph/api/hyper/send?_c=c1&_i=i1&column_a=x", "");
        assertRelayed(scapi, "GET", "/api/hyper/send?_c=c2", "");
    }

    @Test
    void hyperPostRelaysItsBody() throws Exception {
        assertThat(send("POST", "/ph-stg/api/hyper/send?_c=c1", "[1,2]").statusCode()).isEqualTo(201);

        assertRelayed(vcsa, "POST", "/ph-stg/api/hyper/send?_c=c1", "[1,2]");
        // The Content-Type that send sets for a body survives the relay, unlike the connection
        // headers.
        assertThat(vcsa.received.get(0).headers().getFirst("Content-Type")).isEqualTo("application/json");
    }

    @Test
    void dataAppPostGoesToScapiForApiPath() throws Exception {
        assertThat(send("POST", "/api/dataapp/send?_c=dap", "{}").statusCode()).isEqualTo(201);

        assertRelayed(scapi, "POST", "/api/dataapp/send?_c=dap", "{}");
    }

    @Test
    void batchWithInstanceGoesToScapi() throws Exception {
        assertThat(send("POST", "/sc/api/collectors/c1/instances/i1/batch", "{}").statusCode()).isEqualTo(201);

        assertRelayed(scapi, "POST", "/sc/api/collectors/c1/instances/i1/batch", "{}");
    }

    @Test
    void manifestIsRelayedWithItsETagAndAnswers304Or404() throws Exception {
        // The stub plays a caching server: 404 for the missing collector, 304 when If-None-Match
        // equals the current ETag, and otherwise 200 with the body and the ETag.
        vcsa.answer = request -> {
            if (request.uri().endsWith("missing")) {
                return new TestServer.Answer(404, Map.of(), "");
            }
            boolean cached = "\"v1\"".equals(request.headers().getFirst("If-None-Match"));
            return new TestServer.Answer(cached ? 304 : 200, Map.of("ETag", "\"v1\""), cached ? "" : "manifest");
        };

        HttpResponse<String> fresh = send("GET", "/ph/api/v1/manifest?collectorId=c1", null);
        // The If-None-Match header must be relayed; otherwise the stub answers 200 and the 304
        // assertion fails.
        HttpResponse<String> cached = send("GET", "/ph-stg/api/v1/manifest?collectorId=c1", null,
                "If-None-Match", "\"v1\"");
        HttpResponse<String> missing = send("GET", "/ph/api/v1/manifest?collectorId=missing", null);

        assertThat(fresh.statusCode()).isEqualTo(200);
        assertThat(fresh.body()).isEqualTo("manifest");
        assertThat(fresh.headers().firstValue("ETag")).hasValue("\"v1\"");
        assertThat(cached.statusCode()).isEqualTo(304);
        assertThat(missing.statusCode()).isEqualTo(404);
        // One manifest request under /ph and one under /ph-stg show that both prefixes reach vcsa,
        // in the order they were sent.
        assertThat(vcsa.received).extracting(TestServer.Received::uri).containsExactly(
                "/ph/api/v1/manifest?collectorId=c1", "/ph-stg/api/v1/manifest?collectorId=c1",
                "/ph/api/v1/manifest?collectorId=missing");
    }

    @Test
    void resultsAreRelayedFromVcsa() throws Exception {
        vcsa.answer = request -> new TestServer.Answer(200, Map.of("Content-Type", "application/json"), "[{\"r\":1}]");

        HttpResponse<String> response = send("GET", "/ph-stg/api/v1/results?deploymentId=d1", null);

        assertThat(response.statusCode()).isEqualTo(200);
        assertThat(response.body()).isEqualTo("[{\"r\":1}]");
        assertRelayed(vcsa, "GET", "/ph-stg/api/v1/results?deploymentId=d1", "");
    }

    @Test
    void serverTimeIsAskedOfTheUpstreamItsPathCallsFor() throws Exception {
        // A different body from each upstream shows which one answered.
        vcsa.answer = request -> new TestServer.Answer(200, Map.of(), "1500");
        scapi.answer = request -> new TestServer.Answer(200, Map.of(), "2500");

        assertThat(send("GET", "/ph/api/v1/server_time", null).body()).isEqualTo("1500");
        assertThat(send("GET", "/api/v1/server_time", null).body()).isEqualTo("2500");
    }

    @Test
    void upstreamErrorIsRelayedAndConnectionHeadersAreDroppedBothWays() throws Exception {
        // Proxy-Authenticate from the upstream is a connection header and must be dropped from the
        // response, while X-Upstream and Content-Type pass through.
        scapi.answer = request -> new TestServer.Answer(400,
                Map.of("X-Upstream", "yes", "Proxy-Authenticate", "Basic", "Content-Type", "application/problem+json"),
                "{\"title\":\"Bad Request\"}");

        HttpResponse<String> response = send("POST", "/api/hyper/send?_c=c1", "{}",
                "X-Client", "yes", "Proxy-Authorization", "Basic eDp5", "Keep-Alive", "timeout=5");

        assertThat(response.statusCode()).isEqualTo(400);
        assertThat(response.body()).isEqualTo("{\"title\":\"Bad Request\"}");
        assertThat(response.headers().firstValue("X-Upstream")).hasValue("yes");
        assertThat(response.headers().firstValue("Content-Type")).hasValue("application/problem+json");
        assertThat(response.headers().firstValue("Proxy-Authenticate")).isEmpty();
        // The JDK HTTP server stores header keys with the first letter upper case and the rest
        // lower case, so the keys are checked as "X-client" and "Keep-alive".
        assertThat(scapi.received.get(0).headers())
                .containsKey("X-client")
                .doesNotContainKeys("Proxy-authorization", "Keep-alive");
    }
}
