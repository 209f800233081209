/*
 * Routes upstream traffic through two proxies, each played by a test server. The TC proxy is
 * configured from a watcher directory holding one file per setting, and the VSP proxy is
 * configured by properties. A request goes to the TC proxy first; when that fails, the same
 * request goes through the VSP proxy, and a circuit breaker with a window of two skips the TC
 * proxy after two failures. Each proxy receives the absolute upstream URL and the Basic
 * credentials from its own settings.
 */
package com.vmware.supercollider.telemetry.acceptor;

import static org.assertj.core.api.Assertions.assertThat;

import io.github.resilience4j.circuitbreaker.CircuitBreaker;
import io.github.resilience4j.circuitbreaker.CircuitBreakerRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The proxy routes: the TC proxy from its watcher files is tried first, behind a circuit breaker, and the default
 * route goes through the VSP proxy from the settings. Both proxies are played by servers inside the test and need
 * credentials.
 */
class ProxyRouteTest extends AcceptorTestBase {
    static final TestServer tcProxy = new TestServer();
    static final TestServer vspProxy = new TestServer();
    /**
     * A 407 with a challenge, which a client can only pass by answering with Proxy-Authorization.
     */
    private static final TestServer.Answer PROXY_AUTHENTICATION_REQUIRED =
            new TestServer.Answer(407, Map.of("Proxy-Authenticate", "Basic realm=\"proxy\""), "");

    @Autowired
    CircuitBreakerRegistry circuitBreakerRegistry;

    @DynamicPropertySource
    static void proxies(DynamicPropertyRegistry registry) throws Exception {
        // The files must exist before the context starts, so the directory is written during
        // property registration, using the port that tcProxy already bound when the class loaded.
        Path tcProxyDirectory = tcProxyDirectory(Map.of("proxyHost", "localhost", "proxyPort",
                String.valueOf(tcProxy.port()), "proxyScheme", "http", "proxyUser", "tc", "proxyPass", "tc-secret"));
        registry.add("broadcom.telemetry.proxies.tc-proxy.enabled", () -> "true");
        registry.add("broadcom.telemetry.proxies.tc-proxy.watcher.directory", tcProxyDirectory::toString);
        registry.add("broadcom.telemetry.proxies.vsp-proxy.enabled", () -> "true");
        registry.add("broadcom.telemetry.proxies.vsp-proxy.host", () -> "localhost");
        registry.add("broadcom.telemetry.proxies.vsp-proxy.port", vspProxy::port);
        registry.add("broadcom.telemetry.proxies.vsp-proxy.username", () -> "vsp");
        registry.add("broadcom.telemetry.proxies.vsp-proxy.password", () -> "vsp-secret");
        // A window of two calls lets the breaker open after two failed TC attempts, as the
        // fallback test counts.
        registry.add("broadcom.telemetry.proxies.circuit-breaker.sliding-window-size", () -> "2");
    }

    @BeforeEach
    void resetProxies() {
        tcProxy.reset();
        vspProxy.reset();
        // The breakers live in the shared Spring context and keep their state between tests;
        // without this reset, a breaker opened by the fallback test would send later requests
        // straight to the VSP proxy.
        circuitBreakerRegistry.getAllCircuitBreakers().forEach(CircuitBreaker::reset);
    }

    /**
     * A TC proxy watcher directory holding one file for each of the given settings.
     */
    static Path tcProxyDirectory(Map<String, String> settings) throws IOException {
        Path directory = Files.createTempDirectory("tc-proxy");
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            Files.writeString(directory.resolve(setting.getKey()), setting.getValue());
        }
        return directory;
    }

    /**
     * Encodes "user:password" as Basic authentication does; getBytes uses the platform charset,
     * which is enough for these ASCII credentials.
     */
    static String basic(String credentials) {
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes());
    }

    @Test
    void postGoesThroughTheTcProxyWithCredentialsOnItsFirstRequest() throws Exception {
        // Answers 407 unless the request carries credentials; since exactly one request is
        // recorded, the credentials went out with the first request rather than after a challenge.
        tcProxy.answer = request -> request.headers().containsKey("Proxy-Authorization")
                ? TestServer.CREATED : PROXY_AUTHENTICATION_REQUIRED;

        assertThat(send("POST", "/api/hyper/send?_c=c1", "{\"a\":1}").statusCode()).isEqualTo(201);

        assertThat(tcProxy.received).singleElement().satisfies(request -> {
            // The URI is absolute, as a proxy receives it, and names scapi, the upstream for /api
            // paths.
            assertThat(request.uri()).isEqualTo(scapi.url() + "/api/hyper/send?_c=c1");
            assertThat(request.headers().getFirst("Proxy-Authorization")).isEqualTo(basic("tc:tc-secret"));
            assertThat(request.body()).isEqualTo("{\"a\":1}");
        });
        assertThat(vspProxy.received).isEmpty();
    }

    @Test
    void failingTcProxyFallsBackToTheVspProxyUntilItsBreakerOpensAndSkipsIt() throws Exception {
        // A 408 from the proxy counts as a failure of the TC route.
        tcProxy.answer = request -> new TestServer.Answer(408, Map.of(), "");

        for (int attempt = 0; attempt < 3; attempt++) {
            assertThat(send("GET", "/ph/api/v1/server_time", null).statusCode()).isEqualTo(201);
        }

        // Attempts one and two reach the TC proxy and fall back; attempt three finds the breaker
        // open and goes straight to the VSP proxy, so that proxy records all three.
        assertThat(tcProxy.received).as("the breaker opens after two failures").hasSize(2);
        assertThat(vspProxy.received).hasSize(3).allSatisfy(request -> {
            assertThat(request.uri()).isEqualTo(vcsa.url() + "/ph/api/v1/server_time");
            assertThat(request.headers().getFirst("Proxy-Authorization")).isEqualTo(basic("vsp:vsp-secret"));
        });
    }

    @Test
    void proxyAuthenticationRequiredOnTheDefaultRouteGives500TransportException() throws Exception {
        // Both proxies refuse, so no route reaches an upstream; the client gets a 500
        // TransportException rather than the proxies' 407.
        tcProxy.answer = request -> PROXY_AUTHENTICATION_REQUIRED;
        vspProxy.answer = request -> PROXY_AUTHENTICATION_REQUIRED;

        var response = send("GET", "/api/v1/server_time", null);

        assertThat(response.statusCode()).isEqualTo(500);
        assertThat(response.body()).contains("TransportException");
        assertThat(vcsa.received).isEmpty();
        assertThat(scapi.received).isEmpty();
    }
}
