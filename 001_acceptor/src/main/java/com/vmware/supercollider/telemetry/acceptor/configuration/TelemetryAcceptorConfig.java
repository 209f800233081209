/*
 * Declares shared beans: a plain RestTemplate, a Jackson ObjectMapper and a circuit breaker
 * registry. The registry's only named configuration is built from the bound proxy circuit breaker
 * properties.
 */
package com.vmware.supercollider.telemetry.acceptor.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.supercollider.telemetry.acceptor.configuration.proxy.ProxyCircuitBreakerConfiguration;

import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;
import io.github.resilience4j.circuitbreaker.CircuitBreakerRegistry;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class TelemetryAcceptorConfig {

    private final ProxyCircuitBreakerConfiguration proxyCircuitBreakerConfiguration;

    public TelemetryAcceptorConfig(ProxyCircuitBreakerConfiguration proxyCircuitBreakerConfiguration) {
        this.proxyCircuitBreakerConfiguration = proxyCircuitBreakerConfiguration;
    }

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    @Bean
    public CircuitBreakerRegistry circuitBreakerRegistry() {
        // Registering the proxy settings under PROXY_CB_CONFIG lets breakers created with that
        // config name use the proxy thresholds and exception filter.
        Map<String, CircuitBreakerConfig> configs = Map.of(
                ProxyCircuitBreakerConfiguration.PROXY_CB_CONFIG,
                proxyCircuitBreakerConfiguration.proxyCircuitBreakerConfig()
        );
        // Breakers requested without a config name still get the registry's default settings.
        return CircuitBreakerRegistry.of(configs);
    }

    @Bean
    public ObjectMapper objectMapper() {
        return new ObjectMapper();
    }
}
