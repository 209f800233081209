/*
 * An immutable carrier for a request's path, method, headers and query parameters, with no
 * behaviour of its own.
 */
package com.vmware.supercollider.telemetry.acceptor.http;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.MultiValueMap;

public record HttpRequestDetails(String path, HttpMethod httpMethod, HttpHeaders headers, MultiValueMap<String, String> queryParams) {

}
