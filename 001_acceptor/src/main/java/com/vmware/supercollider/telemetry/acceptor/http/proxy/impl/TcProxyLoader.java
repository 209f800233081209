/*
 * Reads the TC proxy values through the watcher of TcProxyConfig once when the bean is built and
 * then again on a fixed schedule. It stores them in TcProxyProvider whenever host, port and scheme
 * are all set. Both paths use readProxySettings and the required-value check from ProxyLoader, so
 * they accept exactly the same values. The bean exists only when the tc-proxy enabled property is
 * set and not false.
 */
package com.vmware.supercollider.telemetry.acceptor.http.proxy.impl;

import com.vmware.supercollider.telemetry.acceptor.configuration.TcProxyConfig;
import com.vmware.supercollider.telemetry.acceptor.configuration.Watcher;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxyLoader;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxySettings;

import jakarta.annotation.PostConstruct;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Loads the configured TC proxy, if present.
 */
@Component
@ConditionalOnProperty("broadcom.telemetry.proxies.tc-proxy.enabled")
public class TcProxyLoader extends ProxyLoader {
    private static final Logger logger = LoggerFactory.getLogger(TcProxyLoader.class);

    private final TcProxyConfig tcProxyConfig;
    private final TcProxyProvider tcProxyProvider;

    public TcProxyLoader(TcProxyConfig tcProxyConfig, TcProxyProvider tcProxyProvider) {
        this.tcProxyConfig = tcProxyConfig;
        this.tcProxyProvider = tcProxyProvider;
    }

    /**
     * Runs once after construction, before the first scheduled refresh; an incomplete
     * configuration only logs a warning and leaves the provider empty.
     */
    @PostConstruct
    void loadTcProxy() {
        ProxySettings newTcProxy = readProxySettings();

        List<String> unsetRequiredProperties = getUnsetRequiredProperties(newTcProxy.host(), newTcProxy.port(), newTcProxy.scheme());
        if (!unsetRequiredProperties.isEmpty()) {
            logger.warn("Cannot load TC Proxy. The following required properties are not configured: {}", unsetRequiredProperties);
            return;
        }

        logger.info("Initializing TC Proxy to: {}", newTcProxy);
        tcProxyProvider.setProxy(newTcProxy);
    }

    /**
     * The initial delay equals the rate, so the first check comes one full period after startup.
     * When a required value is unset, the provider keeps whatever settings it held before.
     */
    @Scheduled(fixedRateString = "${broadcom.telemetry.proxies.tc-proxy.watcher.fixed-rate-ms}",
            initialDelayString = "${broadcom.telemetry.proxies.tc-proxy.watcher.fixed-rate-ms}")
    void refreshProxySettings() {
        logger.debug("Checking for changes to TC Proxy...");

        ProxySettings newTcProxy = readProxySettings();

        List<String> unsetRequiredProperties = getUnsetRequiredProperties(newTcProxy.host(), newTcProxy.port(), newTcProxy.scheme());
        if (unsetRequiredProperties.isEmpty()) {
            logger.info("TC Proxy has changed. Updating to {}", newTcProxy);
            tcProxyProvider.setProxy(newTcProxy);
        }
    }

    /**
     * The watcher is fetched on each call, so every read sees the current property values;
     * username and password are passed through without any check.
     */
    private ProxySettings readProxySettings() {
        Watcher watcher = tcProxyConfig.watcher();

        String proxyHost = watcher.readProperty("proxyHost");
        Integer proxyPort = watcher.toInteger(watcher.readProperty("proxyPort"));
        String proxyUser = watcher.readProperty("proxyUser");
        String proxyPass = watcher.readProperty("proxyPass");
        String proxyScheme = watcher.readProperty("proxyScheme");

        return new ProxySettings(proxyHost, proxyPort, proxyUser, proxyPass, proxyScheme);
    }
}
