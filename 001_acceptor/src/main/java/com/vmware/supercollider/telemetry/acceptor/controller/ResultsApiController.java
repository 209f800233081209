/*
 * Forwards result queries from two path prefixes to the vcsa server and hands back its reply as a
 * String. The incoming request is broken into method, path, headers and query parameters, and
 * these are passed unchanged with no body. The deployment secret, ids, type and since values
 * therefore go upstream only through the copied headers and query parameters.
 */
package com.vmware.supercollider.telemetry.acceptor.controller;

import com.vmware.supercollider.telemetry.acceptor.configuration.BroadcomTelemetryServersConfig;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestDetails;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestUtils;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;
import com.vmware.supercollider.telemetry.model.api.ResultServiceApi;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ResultsApiController implements ResultServiceApi {

    /**
     * Spring supplies a proxy here that resolves to the request on the current thread.
     */
    private final HttpServletRequest httpServletRequest;
    private final RequestForwarder requestForwarder;
    private final BroadcomTelemetryServersConfig broadcomTelemetryServersConfig;

    public ResultsApiController(HttpServletRequest httpServletRequest,
                                RequestForwarder requestForwarder,
                                BroadcomTelemetryServersConfig broadcomTelemetryServersConfig) {
        this.httpServletRequest = httpServletRequest;
        this.requestForwarder = requestForwarder;
        this.broadcomTelemetryServersConfig = broadcomTelemetryServersConfig;
    }

    /**
     * No CEIP gate or metrics apply here. The target is fixed to vcsa whatever the prefix, so
     * /ph-stg queries reach the same server as /ph.
     */
    @Override
    @GetMapping(path = {"/ph/api/v1/results", "/ph-stg/api/v1/results"})
    public ResponseEntity<String> getResults(String xDeploymentSecret, String collectorId, String deploymentId, String objectId, String objectIdStartsWith, String type, Integer since) {
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.vcsa().baseUrl();
        // The type reference is inferred as String, so the upstream body is returned as text.
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               null,    // Body
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {});
    }
}
