/*
 * Builds the VSP proxy settings from VspProxyConfiguration once at startup and stores them in
 * VspProxyProvider when host, port and scheme are all set. Unlike the TC loader it has no
 * scheduled refresh, so the configuration is not read again after startup. The bean exists only
 * when the vsp-proxy enabled property is set and not false.
 */
package com.vmware.supercollider.telemetry.acceptor.http.proxy.impl;

import com.vmware.supercollider.telemetry.acceptor.configuration.proxy.VspProxyConfiguration;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxyLoader;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxySettings;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Loads the configured VSP proxy, if present.
 */
@Component
@ConditionalOnProperty("broadcom.telemetry.proxies.vsp-proxy.enabled")
public class VspProxyLoader extends ProxyLoader {
    private static final Logger logger = LoggerFactory.getLogger(VspProxyLoader.class);

    private final VspProxyConfiguration vspProxyConfig;
    private final VspProxyProvider vspProxyProvider;

    public VspProxyLoader(VspProxyConfiguration vspProxyConfig, VspProxyProvider vspProxyProvider) {
        this.vspProxyConfig = vspProxyConfig;
        this.vspProxyProvider = vspProxyProvider;
    }

    @PostConstruct
    public void load() {
        // The check runs before the record is built, so an incomplete configuration leaves the
        // provider empty and getProxy returns an empty Optional.
        List<String> unsetRequiredProperties = getUnsetRequiredProperties(vspProxyConfig.host(), vspProxyConfig.port(), vspProxyConfig.scheme());
        if (!unsetRequiredProperties.isEmpty()) {
            logger.warn("Cannot load VSP Proxy. The following required properties are not configured: {}", unsetRequiredProperties);
            return;
        }

        // Username and password are copied as given; the toString of the settings redacts them in
        // the log line below.
        ProxySettings proxySettings = new ProxySettings(vspProxyConfig.host(), vspProxyConfig.port(),
                vspProxyConfig.username(), vspProxyConfig.password(), vspProxyConfig.scheme());
        logger.info("Loading VSP Proxy: {}", proxySettings);

        vspProxyProvider.setProxy(proxySettings);
    }
}
