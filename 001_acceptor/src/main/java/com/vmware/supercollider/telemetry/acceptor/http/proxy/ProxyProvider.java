package com.vmware.supercollider.telemetry.acceptor.http.proxy;

import java.util.Optional;

/**
 * Responsible for providing and accepting HTTP proxy settings.
 */
public interface ProxyProvider {
    /**
     * Empty until a complete proxy has been stored.
     */
    Optional<ProxySettings> getProxy();

    void setProxy(ProxySettings proxySettings);
}
