package com.vmware.supercollider.telemetry.acceptor.http.forward.impl;

import java.util.List;

import org.springframework.http.HttpHeaders;

/**
 * Drops the headers that belong to one connection rather than to the message, so that neither the client's nor
 * the upstream's connection headers are relayed; the client and the server set their own.
 */
final class HeaderSanitizer {
    private static final List<String> CONNECTION_HEADERS = List.of(
            HttpHeaders.HOST, HttpHeaders.CONTENT_LENGTH, HttpHeaders.CONNECTION, "Keep-Alive",
            HttpHeaders.PROXY_AUTHENTICATE, HttpHeaders.PROXY_AUTHORIZATION, HttpHeaders.TE, HttpHeaders.TRAILER,
            HttpHeaders.TRANSFER_ENCODING, HttpHeaders.UPGRADE);

    private HeaderSanitizer() {
    }

    static HttpHeaders sanitizeRequestHeaders(HttpHeaders headers) {
        return withoutConnectionHeaders(headers);
    }

    static HttpHeaders sanitizeResponseHeaders(HttpHeaders headers) {
        return withoutConnectionHeaders(headers);
    }

    /**
     * Returns a copy without the connection headers; null gives empty headers.
     */
    private static HttpHeaders withoutConnectionHeaders(HttpHeaders headers) {
        HttpHeaders sanitized = new HttpHeaders();
        if (headers != null) {
            sanitized.addAll(headers);
            CONNECTION_HEADERS.forEach(sanitized::remove);
        }
        return sanitized;
    }
}
