/*
 * Answers server-time requests by proxying them to an upstream server picked from the request
 * path. The incoming request's method, path, headers and query parameters are copied and forwarded
 * without a body, and the upstream reply is returned as a String. This is the only mapping in the
 * controller that carries no @Override and no CEIP or metrics annotations.
 */
package com.vmware.supercollider.telemetry.acceptor.controller;

import com.vmware.supercollider.telemetry.acceptor.configuration.BroadcomTelemetryServersConfig;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestDetails;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestUtils;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;
import com.vmware.supercollider.telemetry.model.api.ServiceInternalApi;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ServiceInternalApiController implements ServiceInternalApi {

    /**
     * Spring provides a proxy for the request of the calling thread.
     */
    private final HttpServletRequest httpServletRequest;
    private final RequestForwarder requestForwarder;
    private final BroadcomTelemetryServersConfig broadcomTelemetryServersConfig;

    public ServiceInternalApiController(HttpServletRequest httpServletRequest,
                                        RequestForwarder requestForwarder,
                                        BroadcomTelemetryServersConfig broadcomTelemetryServersConfig) {
        this.httpServletRequest = httpServletRequest;
        this.requestForwarder = requestForwarder;
        this.broadcomTelemetryServersConfig = broadcomTelemetryServersConfig;
    }

    /**
     * Three prefixes map to this method, and the resolved path decides where the call goes. A
     * request to /api/v1/server_time is resolved through the same lookup as the two prefixed
     * forms.
     */
    @GetMapping(path = {"/ph/api/v1/server_time", "/ph-stg/api/v1/server_time", "/api/v1/server_time"})
    public ResponseEntity<String> servertime() {
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        // The path must be extracted before this line, because the configuration selects the base
        // URL from it.
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.getBaseUrl(requestDetails.path());
        // The null body gives a plain upstream GET, and the inferred type reference returns the
        // reply as String.
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               null,
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {
                                               });
    }
}
