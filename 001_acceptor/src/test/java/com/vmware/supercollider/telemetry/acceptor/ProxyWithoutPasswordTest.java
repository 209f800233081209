/*
 * Configures the TC proxy from watcher files that name a user but include no proxyPass file. The
 * request must still go through that proxy, carrying Basic credentials made of the username and an
 * empty password.
 */
package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The TC proxy's watcher files give a username and no password.
 */
class ProxyWithoutPasswordTest extends AcceptorTestBase {
    static final TestServer tcProxy = new TestServer();

    @DynamicPropertySource
    static void proxy(DynamicPropertyRegistry registry) throws IOException {
        // Reuses the directory writer from ProxyRouteTest; leaving out the proxyPass key means
        // that file is never created.
        Path tcProxyDirectory = ProxyRouteTest.tcProxyDirectory(Map.of("proxyHost", "localhost", "proxyPort",
                String.valueOf(tcProxy.port()), "proxyScheme", "http", "proxyUser", "tc"));
        registry.add("broadcom.telemetry.proxies.tc-proxy.enabled", () -> "true");
        registry.add("broadcom.telemetry.proxies.tc-proxy.watcher.directory", tcProxyDirectory::toString);
    }

    @Test
    void requestGoesThroughTheTcProxyWithTheUsernameAndAnEmptyPassword() throws Exception {
        assertThat(send("GET", "/api/v1/server_time", null).statusCode()).isEqualTo(201);

        assertThat(tcProxy.received).singleElement().satisfies(request -> {
            assertThat(request.uri()).isEqualTo(scapi.url() + "/api/v1/server_time");
            assertThat(request.headers().getFirst("Proxy-Authorization")).isEqualTo(ProxyRouteTest.basic("tc:"));
        });
        // The test server only records the request and answers 201, without forwarding it, so
        // scapi must stay empty.
        assertThat(scapi.received).isEmpty();
    }
}
