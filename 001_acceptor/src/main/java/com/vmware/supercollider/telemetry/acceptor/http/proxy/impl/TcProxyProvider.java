/*
 * Holds the latest TC proxy settings for readers, and stays empty until a loader stores a complete
 * set.
 */
package com.vmware.supercollider.telemetry.acceptor.http.proxy.impl;

import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxyProvider;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxySettings;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Provides the TC proxy, if present.
 */
@Component
public class TcProxyProvider implements ProxyProvider {
    /**
     * Volatile so that a value written by the scheduled refresh is seen by request threads;
     * passing null to setProxy throws, because it wraps the value with Optional.of.
     */
    private volatile Optional<ProxySettings> tcProxy = Optional.empty();

    @Override
    public Optional<ProxySettings> getProxy() {
        return tcProxy;
    }

    @Override
    public void setProxy(ProxySettings proxySettings) {
        this.tcProxy = Optional.of(proxySettings);
    }
}
