package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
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
    static void proxy(DynamicPropertyRegistry registry) throws Exception {
        Path tcProxyDirectory = Files.createTempDirectory("tc-proxy");
        for (var file : Map.of("proxyHost", "localhost", "proxyPort", String.valueOf(tcProxy.port()),
                "proxyScheme", "http", "proxyUser", "tc").entrySet()) {
            Files.writeString(tcProxyDirectory.resolve(file.getKey()), file.getValue());
        }
        registry.add("broadcom.telemetry.proxies.tc-proxy.enabled", () -> "true");
        registry.add("broadcom.telemetry.proxies.tc-proxy.watcher.directory", tcProxyDirectory::toString);
    }

    @Test
    void requestGoesThroughTheTcProxyWithTheUsernameAndAnEmptyPassword() throws Exception {
        assertThat(send("GET", "/api/v1/server_time", null).statusCode()).isEqualTo(201);

        assertThat(tcProxy.received).singleElement().satisfies(request -> {
            assertThat(request.uri()).isEqualTo(scapi.url() + "/api/v1/server_time");
            assertThat(request.headers().getFirst("Proxy-Authorization"))
                    .isEqualTo("Basic " + Base64.getEncoder().encodeToString("tc:".getBytes()));
        });
        assertThat(scapi.received).isEmpty();
    }
}
