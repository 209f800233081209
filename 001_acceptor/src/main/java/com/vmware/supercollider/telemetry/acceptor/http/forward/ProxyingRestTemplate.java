/*
 * The contract for a single HTTP exchange that the implementation may route through configured
 * proxies; it takes the URL as a string and the response type as a typed reference.
 */
package com.vmware.supercollider.telemetry.acceptor.http.forward;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.lang.Nullable;
import org.springframework.web.client.RestClientException;

public interface ProxyingRestTemplate {
    <T> ResponseEntity<T> exchangeWithProxies(String url, HttpMethod method,
                                              @Nullable HttpEntity<?> requestEntity,
                                              ParameterizedTypeReference<T> responseType) throws RestClientException;
}
