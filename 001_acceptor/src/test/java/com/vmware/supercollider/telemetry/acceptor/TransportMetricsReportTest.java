package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.supercollider.telemetry.acceptor.configuration.DeploymentInfo;
import com.vmware.supercollider.telemetry.acceptor.configuration.TelemetryConfig;
import com.vmware.supercollider.telemetry.acceptor.telemetry.TransportMetricsAccumulator;
import com.vmware.supercollider.telemetry.acceptor.telemetry.TransportMetricsReporter;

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
        accumulator.retrieveAndReset();
        scapi.answer = request -> new TestServer.Answer(400, Map.of(), "");
        send("POST", "/ph/api/hyper/send?_c=A&_i=i1", "{\"a\":1}");
        send("POST", "/ph/api/hyper/send?_c=A&_i=i2", "{\"a\":12}");
        send("POST", "/sc/api/collectors/B/batch", "{}");
        vcsa.reset();

        reporter.report();

        assertThat(vcsa.received).singleElement().satisfies(request -> {
            assertThat(request.method()).isEqualTo("POST");
            assertThat(request.uri()).isEqualTo("/ph-stg/api/hyper/send?_c=" + telemetryConfig.collectorId()
                    + "&_i=" + deploymentInfo.componentId());
            JsonNode entries = new ObjectMapper().readTree(request.body());
            assertThat(entries).hasSize(2);
            for (JsonNode entry : entries) {
                boolean a = entry.get("collector_id").asText().equals("A");
                assertThat(entry.get("endpoint").asText())
                        .isEqualTo(a ? "/ph/api/hyper/send" : "/sc/api/collectors/{collector_id}/batch");
                assertThat(entry.get("request_method").asText()).isEqualTo("POST");
                assertThat(entry.get("request_count").asLong()).isEqualTo(a ? 2 : 1);
                assertThat(entry.get("request_successes").asLong()).isEqualTo(a ? 2 : 0);
                assertThat(entry.get("request_failures").asLong()).isEqualTo(a ? 0 : 1);
                assertThat(entry.get("request_total_size_bytes").asLong()).isEqualTo(a ? 15 : 2);
                assertThat(entry.get("latest_client_instance_id").asText()).isEqualTo(a ? "i2" : "null");
            }
        });
    }
}
