package com.vmware.supercollider.telemetry.acceptor.http;

import jakarta.servlet.http.HttpServletRequest;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.UriUtils;

/**
 * Takes from an incoming request what is relayed upstream.
 */
public final class HttpRequestUtils {

    private HttpRequestUtils() {
    }

    /**
     * Returns the decoded path within the application, the method, every header with all its values, and the
     * decoded parameters of the query string in their order. A form body is never read; a parameter without a
     * value is kept with a null value.
     */
    public static HttpRequestDetails extractRequestDetails(HttpServletRequest request) {
        String path = decode(request.getRequestURI().substring(request.getContextPath().length()));

        HttpHeaders headers = new HttpHeaders();
        for (String name : Collections.list(request.getHeaderNames())) {
            headers.addAll(name, Collections.list(request.getHeaders(name)));
        }

        MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>();
        String queryString = request.getQueryString();
        if (queryString != null) {
            for (String pair : queryString.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int separator = pair.indexOf('=');
                String name = separator < 0 ? pair : pair.substring(0, separator);
                String value = separator < 0 ? null : decode(pair.substring(separator + 1));
                queryParams.add(decode(name), value);
            }
        }
        return new HttpRequestDetails(path, HttpMethod.valueOf(request.getMethod()), headers, queryParams);
    }

    private static String decode(String text) {
        return UriUtils.decode(text, StandardCharsets.UTF_8);
    }
}
