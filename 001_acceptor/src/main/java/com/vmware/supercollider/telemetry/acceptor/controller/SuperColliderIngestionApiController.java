/*
 * Accepts telemetry uploads keyed by collector id, optionally with an instance id, and relays them
 * to the server configured under scapi. Both methods follow the same sequence. The annotations
 * first apply the CEIP check and record transport metrics using the named parameters. The servlet
 * request is then split into method, path, headers and query parameters and forwarded with the
 * body. The upstream response, typed as ResponseEntity of Void, is returned directly.
 */
package com.vmware.supercollider.telemetry.acceptor.controller;

import com.vmware.supercollider.telemetry.acceptor.ceip.RequireCeipEnabled;
import com.vmware.supercollider.telemetry.acceptor.configuration.BroadcomTelemetryServersConfig;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestDetails;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestUtils;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;
import com.vmware.supercollider.telemetry.acceptor.telemetry.annotations.TrackTransportMetrics;
import com.vmware.supercollider.telemetry.model.api.DataIngestionApi;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SuperColliderIngestionApiController implements DataIngestionApi {

    /**
     * Spring supplies a request-scoped proxy here, so concurrent uploads each read their own
     * request.
     */
    private final HttpServletRequest httpServletRequest;
    private final RequestForwarder requestForwarder;
    private final BroadcomTelemetryServersConfig broadcomTelemetryServersConfig;

    public SuperColliderIngestionApiController(HttpServletRequest httpServletRequest,
                                               RequestForwarder requestForwarder,
                                               BroadcomTelemetryServersConfig broadcomTelemetryServersConfig) {
        this.httpServletRequest = httpServletRequest;
        this.requestForwarder = requestForwarder;
        this.broadcomTelemetryServersConfig = broadcomTelemetryServersConfig;
    }

    /**
     * The annotations read the collector id from collectorId and the payload from body; this
     * variant supplies no instance id to the metrics.
     */
    @Override
    @RequireCeipEnabled(collectorIdParameter = "collectorId")
    @TrackTransportMetrics(collectorIdParameter = "collectorId", bodyParameter = "body")
    public ResponseEntity<Void> httpPostWithCollectorId(String collectorId, Resource body, String contentEncoding, String collectionId, Boolean auth, Boolean ack) {
        // The target is always the scapi base URL, whatever path was used to reach this method.
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.scapi().baseUrl();
        // The path and query parameters are forwarded exactly as received, so values such as auth
        // or ack reach upstream in that form rather than through the bound arguments.
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               body,
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {
                                               });
    }

    /**
     * This method matches the previous one, except that the metrics annotation also reads
     * instanceId, so uploads can be tracked per instance.
     */
    @Override
    @RequireCeipEnabled(collectorIdParameter = "collectorId")
    @TrackTransportMetrics(collectorIdParameter = "collectorId", instanceIdParameter = "instanceId", bodyParameter = "body")
    public ResponseEntity<Void> httpPostWithCollectorIdAndInstanceId(String collectorId, String instanceId, Resource body, String contentEncoding, String collectionId, Boolean auth,
                                                                     Boolean ack) {
        // The same scapi target is used, so both upload variants land on one server.
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.scapi().baseUrl();
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        // The body Resource is passed straight through. The anonymous type reference infers Void,
        // so the caller gets only the upstream status and headers.
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               body,
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {
                                               });
    }
}
