/*
 * Holds the proxy host, port, credentials and scheme bound from the vsp-proxy configuration
 * properties.
 */
package com.vmware.supercollider.telemetry.acceptor.configuration.proxy;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("broadcom.telemetry.proxies.vsp-proxy")
public record VspProxyConfiguration(
        String host,
        Integer port,
        String username,
        String password,
        String scheme
) {
}
