/*
 * Sends four data requests with CEIP on, triggers one report by hand, and reads what reached vcsa:
 * a single POST whose body is a JSON array with one entry per collector. The one-hour initial
 * delay set in AcceptorTestBase keeps the scheduled report from interfering.
 */
package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.supercollider.telemetry.acceptor.configuration.DeploymentInfo;
import com.vmware.supercollider.telemetry.acceptor.configuration.TelemetryConfig;
import com.vmware.supercollider.telemetry.acceptor.telemetry.TransportMetricsAccumulator;
import com.vmware.supercollider.telemetry.acceptor.telemetry.TransportMetricsReporter;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The metrics report: while CEIP is on, every data request is counted per collector, endpoint and method, and the
 * report reaches the upstream as one JSON array on the path of the TESTING environment.
 */
class TransportMetricsReportTest extends AcceptorTestBase {
    @Autowired
    TransportMetricsReporter reporter;
    @Autowired
    TransportMetricsAccumulator accumulator;
    @Autowired
    TelemetryConfig telemetryConfig;
    @Autowired
    DeploymentInfo deploymentInfo;

    @Test
    void countedRequestsReachTheUpstreamAsOneJsonArray() throws Exception {
        // Drops counts left over from earlier tests in the shared context.
        accumulator.retrieveAndReset();
        // B's batch goes to scapi and gets 400, so it counts as a failure; the /ph requests go to
        // vcsa and get 201.
        scapi.answer = request -> new TestServer.Answer(400, Map.of(), "");
        send("POST", "/ph/api/hyper/send?_c=A&_i=i1", "{\"a\":1}");
        send("POST", "/ph/api/hyper/send?_c=A&_i=i2", "{\"a\":12}");
        send("POST", "/sc/api/collectors/B/batch", "{}");
        send("GET", "/ph/api/hyper/send?_c=C&_i=i3&_n=n1&_v=1&_t=t1", null);
        // Clears the three data requests that reached vcsa, so only the report remains.
        vcsa.reset();

        reporter.report();

        assertThat(vcsa.received).singleElement().satisfies(request -> {
            assertThat(request.method()).isEqualTo("POST");
            // The TESTING environment sends to /ph-stg, with the acceptor's own collector id and
            // the deployment's component id.
            assertThat(request.uri()).isEqualTo("/ph-stg/api/hyper/send?_c=" + telemetryConfig.collectorId()
                    + "&_i=" + deploymentInfo.componentId());
            Map<String, String> entries = new HashMap<>();
            for (JsonNode entry : new ObjectMapper().readTree(request.body())) {
                entries.put(entry.get("collector_id").asText(), String.join(" ", entry.get("endpoint").asText(),
                        entry.get("request_method").asText(), entry.get("request_count").asText(),
                        entry.get("request_successes").asText(), entry.get("request_failures").asText(),
                        entry.get("request_total_size_bytes").asText(), entry.get("latest_client_instance_id").asText()));
            }
            // A's two posts are added together: count 2, with body sizes 7 + 8 = 15 bytes, and i2
            // as the latest instance. B sent no _i, so its last field is null, and its endpoint is
            // the path template. C's GET has no body, so its size is 0.
            assertThat(entries).containsOnly(
                    entry("A", "/ph/api/hyper/send POST 2 2 0 15 i2"),
                    entry("B", "/sc/api/collectors/{collector_id}/batch POST 1 0 1 2 null"),
                    entry("C", "/ph/api/hyper/send GET 1 1 0 0 i3"));
        });
    }
}
