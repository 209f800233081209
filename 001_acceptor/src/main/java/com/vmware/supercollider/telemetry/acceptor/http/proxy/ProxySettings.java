package com.vmware.supercollider.telemetry.acceptor.http.proxy;

/**
 * Encapsulates the values for an HTTP proxy.
 * Redact sensitive information in the toString() method.
 */
public record ProxySettings(String host, Integer port, String username, String password, String scheme) {
    @Override
    public String toString() {
        return "ProxySettings{" +
                "host='" + host + '\'' +
                ", port=" + port +
                ", scheme=" + scheme +
                ", username=" + (username != null ? "<redacted>" : null) +
                ", password=" + (password != null ? "<redacted>" : null) +
                '}';
    }

    /**
     * Derived from the record's hashCode, so equal settings give the same id. Distinct settings
     * can share an id, since it is a 32-bit hash.
     */
    public String getId() {
        return String.valueOf(hashCode());
    }
}
