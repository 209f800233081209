/*
 * Checks the CEIP gate against a watcher directory that is created empty when the class loads and
 * is polled every 100 ms. While CEIP is off, data posts from ordinary collectors get 403 and never
 * reach scapi, but collector ids on the bypass list and the server-time request are relayed.
 * Writing "true" to the ceip file then lets the same refused post through within five seconds.
 */
package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.vmware.supercollider.telemetry.acceptor.telemetry.TransportMetricsAccumulator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The CEIP gate: the configured default (off) holds while the watcher directory has no "ceip" file, collectors on
 * the bypass list still pass, and the file's value takes effect at the watcher's next read.
 */
class CeipGateTest extends AcceptorTestBase {
    /**
     * Static, so the directory exists before the dynamic properties are read; it has no ceip file
     * until the test writes one.
     */
    private static final Path ceipDirectory = createDirectory();

    @Autowired
    TransportMetricsAccumulator accumulator;

    @DynamicPropertySource
    static void ceipWatcher(DynamicPropertyRegistry registry) {
        registry.add("broadcom.telemetry.ceip.default-value", () -> "false");
        // This one entry lets through both "vc.internal.1" in the query and "my-internal" in the
        // batch path, while "c1" is refused.
        registry.add("broadcom.telemetry.ceip.bypass-collector-ids", () -> "internal");
        registry.add("broadcom.telemetry.ceip.watcher.directory", ceipDirectory::toString);
        registry.add("broadcom.telemetry.ceip.watcher.fixed-rate-ms", () -> "100");
    }

    private static Path createDirectory() {
        try {
            return Files.createTempDirectory("ceip");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void offBlocksDataBypassListPassesAndTheFileTurnsItOn() throws Exception {
        var blocked = send("POST", "/api/hyper/send?_c=c1", "{}");
        assertThat(blocked.statusCode()).isEqualTo(403);
        assertThat(blocked.headers().firstValue("Content-Type")).hasValue("application/problem+json");
        assertThat(blocked.body()).contains("CeipDisabledException");
        assertThat(send("POST", "/sc/api/collectors/c1/batch", "{}").statusCode()).isEqualTo(403);
        assertThat(scapi.received).isEmpty();

        assertThat(send("POST", "/api/hyper/send?_c=vc.internal.1", "{}").statusCode()).isEqualTo(201);
        assertThat(send("POST", "/sc/api/collectors/my-internal/batch", "{}").statusCode()).isEqualTo(201);
        assertThat(send("GET", "/api/v1/server_time", null).statusCode()).isEqualTo(201);
        // Three requests: the two bypassed posts and the server time, which goes to scapi for an
        // /api path; the two refused posts add nothing.
        assertThat(scapi.received).hasSize(3);
        assertThat(accumulator.retrieveAndReset()).as("nothing is counted while CEIP is off").isEmpty();

        Files.writeString(ceipDirectory.resolve("ceip"), "true\n");
        // The post is sent again until the watcher reads the file; attempts before that still get
        // 403.
        await().atMost(Duration.ofSeconds(5)).until(() -> send("POST", "/api/hyper/send?_c=c1", "{}").statusCode() == 201);
    }
}
