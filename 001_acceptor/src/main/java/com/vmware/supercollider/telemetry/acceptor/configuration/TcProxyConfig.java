package com.vmware.supercollider.telemetry.acceptor.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * This class represent a configuration record for TC Proxy.
 *
 * @param enabled A boolean indicating if TC Proxy is enabled.
 * @param watcher Watcher used to read TC Proxy properties from a directory.
 */
@ConfigurationProperties("broadcom.telemetry.proxies.tc-proxy")
public record TcProxyConfig(Boolean enabled, Watcher watcher) {
}
