/*
 * Checks the three values a proxy cannot work without and reports which ones are missing, so that
 * subclass loaders can refuse an incomplete proxy and log why.
 */
package com.vmware.supercollider.telemetry.acceptor.http.proxy;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Responsible for loading configured HTTP proxies.
 */
public abstract class ProxyLoader {
    /**
     * A host or scheme that is null, empty or whitespace counts as unset; username and password
     * are never checked and stay optional.
     */
    protected List<String> getUnsetRequiredProperties(String proxyHost, Integer proxyPort, String proxyScheme) {
        List<String> unsetRequiredProperties = new ArrayList<>();
        if (!StringUtils.hasText(proxyHost)) {
            unsetRequiredProperties.add("host");
        }
        if (proxyPort == null) {
            unsetRequiredProperties.add("port");
        }
        if (!StringUtils.hasText(proxyScheme)) {
            unsetRequiredProperties.add("scheme");
        }
        return unsetRequiredProperties;
    }
}
