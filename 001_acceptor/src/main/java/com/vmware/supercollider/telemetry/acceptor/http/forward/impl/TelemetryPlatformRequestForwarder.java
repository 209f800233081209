/*
 * Forwards a request to the telemetry platform. Request headers go through HeaderSanitizer, the
 * URL is built from the base, path and query parameters, and the exchange runs through
 * ProxyingRestTemplate. Response headers are sanitized on both the success path and the error
 * path. An upstream HTTP error is rethrown as a RequestForwardingException so that
 * GlobalExceptionHandler can replay it to the caller.
 */
package com.vmware.supercollider.telemetry.acceptor.http.forward.impl;

import com.vmware.supercollider.telemetry.acceptor.exception.RequestForwardingException;
import com.vmware.supercollider.telemetry.acceptor.http.forward.ProxyingRestTemplate;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.util.UriComponentsBuilder;

@Component
public class TelemetryPlatformRequestForwarder implements RequestForwarder {

    private final ProxyingRestTemplate proxyingRestTemplate;

    public TelemetryPlatformRequestForwarder(ProxyingRestTemplate proxyingRestTemplate) {
        this.proxyingRestTemplate = proxyingRestTemplate;
    }

    @Override
    public <T, B> ResponseEntity<T> forwardRequest(String baseUrl,
                                                   HttpMethod method,
                                                   String path,
                                                   B body,
                                                   HttpHeaders headers,
                                                   MultiValueMap<String, String> queryParams,
                                                   ParameterizedTypeReference<T> responseType) {

        HttpHeaders sanitizedRequestHeaders = HeaderSanitizer.sanitizeRequestHeaders(headers);

        // path() appends to any path already in baseUrl; for example, a base ending in /api with
        // path /v1/x and query a=1 gives .../api/v1/x?a=1.
        UriComponentsBuilder builder = UriComponentsBuilder.fromUriString(baseUrl)
                .path(path)
                .queryParams(queryParams);

        HttpEntity<B> requestEntity = new HttpEntity<>(body, sanitizedRequestHeaders);

        try {
            ResponseEntity<T> response = proxyingRestTemplate.exchangeWithProxies(builder.toUriString(),
                    method,
                    requestEntity,
                    responseType);

            // A new ResponseEntity is built so that the body and status pass through unchanged
            // while the caller sees only the sanitized headers.
            HttpHeaders sanitizedResponseHeaders = HeaderSanitizer.sanitizeResponseHeaders(response.getHeaders());
            return new ResponseEntity<>(response.getBody(), sanitizedResponseHeaders, response.getStatusCode());
        } catch (HttpStatusCodeException ex) {
            // Error replies get the same header sanitizing as successful ones before they reach
            // GlobalExceptionHandler.
            HttpHeaders sanitizedResponseHeaders = HeaderSanitizer.sanitizeResponseHeaders(ex.getResponseHeaders());
            throw new RequestForwardingException(ex, sanitizedResponseHeaders);
        }
    }


}
