package com.vmware.supercollider.telemetry.acceptor.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * This class configures an instance of the Acceptor for Broadcom Telemetry
 *
 * @param collectorId          a UUID to be attached to all data from the given SuperCollector
 * @param initialDelaySeconds  a timeout that the SuperCollector waits before starting data collection + sharing with Acceptor.
 * @param reportIntervalSeconds a duration between each data reporting event.
 * @param environment          enum value for the deployment environment. Acceptable values are TESTING and
 *                             PRODUCTION
 */
@ConfigurationProperties("broadcom.telemetry.telemetry")
public record TelemetryConfig(String collectorId, long initialDelaySeconds, long reportIntervalSeconds,
                              TelemetryConfig.Environment environment) {
    public enum Environment {
        TESTING, PRODUCTION
    }
}
