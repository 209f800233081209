/*
 * Binds the base URLs of two telemetry servers from configuration and picks one of them for each
 * request path.
 */
package com.vmware.supercollider.telemetry.acceptor.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "broadcom.telemetry.servers")
public record BroadcomTelemetryServersConfig(
        BroadcomTelemetryServersConfig.Vcsa vcsa,
        BroadcomTelemetryServersConfig.Scapi scapi
) {

    public String getBaseUrl(String apiPath) {
        // A path starting with "/ph" goes to the vcsa URL; any other path, such as "/api/data",
        // goes to scapi.
        return apiPath.startsWith("/ph") ? this.vcsa().baseUrl() : this.scapi().baseUrl();
    }

    public record Vcsa(String baseUrl) {
    }

    public record Scapi(String baseUrl) {
    }
}
