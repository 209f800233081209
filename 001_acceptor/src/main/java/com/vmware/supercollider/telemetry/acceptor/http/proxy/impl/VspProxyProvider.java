/*
 * Holds the VSP proxy settings for readers, and stays empty until VspProxyLoader stores a complete
 * set at startup.
 */
package com.vmware.supercollider.telemetry.acceptor.http.proxy.impl;

import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxyProvider;
import com.vmware.supercollider.telemetry.acceptor.http.proxy.ProxySettings;

import java.util.Optional;

import org.springframework.stereotype.Component;

/**
 * Provides the VSP proxy, if present.
 */
@Component
public class VspProxyProvider implements ProxyProvider {
    /**
     * Volatile so that the value set during startup is visible to every thread that reads it;
     * passing null to setProxy throws, because of Optional.of.
     */
    private volatile Optional<ProxySettings> vspProxy = Optional.empty();

    @Override
    public Optional<ProxySettings> getProxy() {
        return vspProxy;
    }

    @Override
    public void setProxy(ProxySettings proxySettings) {
        vspProxy = Optional.of(proxySettings);
    }
}
