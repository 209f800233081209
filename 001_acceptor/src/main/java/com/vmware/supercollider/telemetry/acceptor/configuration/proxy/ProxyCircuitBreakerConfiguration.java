/*
 * Builds the resilience4j circuit breaker settings for proxy calls from bound properties. Only
 * connection failures and proxy-auth or timeout responses count as failures.
 */
package com.vmware.supercollider.telemetry.acceptor.configuration.proxy;

import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;

@ConfigurationProperties(prefix = "broadcom.telemetry.proxies.circuit-breaker")
public record ProxyCircuitBreakerConfiguration(
        int failureRateThreshold,
        int slidingWindowSize,
        int waitDurationInOpenStateMinutes
) {
    /**
     * Key under which the registry stores this config; breakers look it up by this name.
     */
    public static final String PROXY_CB_CONFIG = "proxy-cb-config";

    public CircuitBreakerConfig proxyCircuitBreakerConfig() {
        // Minimum calls equals the window size, so the failure rate is judged only once the window
        // is full. For example, with a window of 10 and a threshold of 50, five failures in ten
        // calls open the breaker for the configured number of minutes.
        return CircuitBreakerConfig.custom()
                .failureRateThreshold(failureRateThreshold)
                .slidingWindowSize(slidingWindowSize)
                .minimumNumberOfCalls(slidingWindowSize)
                .waitDurationInOpenState(Duration.ofMinutes(waitDurationInOpenStateMinutes))
                .recordException( throwable -> {
                            // Any exception not matched below, such as a 500 server error, is not
                            // recorded as a failure.
                            boolean shouldRecordException = false;
                            if (throwable instanceof ResourceAccessException) {
                                shouldRecordException = true;
                            } else if (throwable instanceof HttpClientErrorException httpEx) {
                                // Among client errors only 407 and 408 count, so a 404 leaves the
                                // breaker unaffected.
                                shouldRecordException =
                                    httpEx.getStatusCode() == HttpStatus.PROXY_AUTHENTICATION_REQUIRED ||
                                    httpEx.getStatusCode() == HttpStatus.REQUEST_TIMEOUT;
                            }
                            return shouldRecordException;
                        })
                .build();
    }
}
