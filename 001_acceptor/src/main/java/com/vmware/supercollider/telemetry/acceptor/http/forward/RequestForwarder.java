/*
 * The contract for relaying a request: the implementation joins baseUrl, path and query parameters
 * into the target URL, sends the body and headers with the given method, and returns the reply
 * decoded as responseType.
 */
package com.vmware.supercollider.telemetry.acceptor.http.forward;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

public interface RequestForwarder {

    <T, B> ResponseEntity<T> forwardRequest(String baseUrl,
                                            HttpMethod method,
                                            String path,
                                            B body,
                                            HttpHeaders headers,
                                            MultiValueMap<String, String> queryParams,
                                            ParameterizedTypeReference<T> responseType);
}
