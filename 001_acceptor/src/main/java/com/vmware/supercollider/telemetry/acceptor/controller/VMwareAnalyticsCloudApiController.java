/*
 * Relays analytics send calls, over both GET and POST, on three path prefixes to an upstream
 * server chosen from the request path. Both methods are gated and measured by annotations keyed to
 * parameters c and i. Each rebuilds the outgoing call from the current servlet request's method,
 * path, headers and query parameters. GET forwards no body, POST forwards the uploaded Resource,
 * and the forwarder's bodiless response is returned.
 */
package com.vmware.supercollider.telemetry.acceptor.controller;

import com.vmware.supercollider.telemetry.acceptor.ceip.RequireCeipEnabled;
import com.vmware.supercollider.telemetry.acceptor.configuration.BroadcomTelemetryServersConfig;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestDetails;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestUtils;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;
import com.vmware.supercollider.telemetry.acceptor.telemetry.annotations.TrackTransportMetrics;
import com.vmware.supercollider.telemetry.model.api.VMwareAnalyticsCloudApi;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class VMwareAnalyticsCloudApiController implements VMwareAnalyticsCloudApi {

    /**
     * Spring injects a proxy that resolves to the request on the current thread.
     */
    private final HttpServletRequest httpServletRequest;
    private final RequestForwarder requestForwarder;
    private final BroadcomTelemetryServersConfig broadcomTelemetryServersConfig;

    public VMwareAnalyticsCloudApiController(HttpServletRequest httpServletRequest,
                                             RequestForwarder requestForwarder,
                                             BroadcomTelemetryServersConfig broadcomTelemetryServersConfig) {
        this.httpServletRequest = httpServletRequest;
        this.requestForwarder = requestForwarder;
        this.broadcomTelemetryServersConfig = broadcomTelemetryServersConfig;
    }

    /**
     * The GET form carries its data in query parameters only, so the metrics annotation names no
     * body parameter.
     */
    @Override
    @RequireCeipEnabled(collectorIdParameter = "c")
    @TrackTransportMetrics(collectorIdParameter = "c", instanceIdParameter = "i")
    @GetMapping(path = {"/ph/api/hyper/send", "/ph-stg/api/hyper/send", "/api/hyper/send"})
    public ResponseEntity<Void> hyperGET(String c, String i, String n, String v, String t, String o) {
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        // The base URL is chosen by path, so /ph/api/hyper/send and /ph-stg/api/hyper/send can be
        // sent to different servers.
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.getBaseUrl(requestDetails.path());
        // A null body keeps the upstream call a plain GET. The copied query parameters hold c, i
        // and the other values.
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               null,    // Body
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {
                                               });
    }

    /*
    c - collector id
    i - instance id
     */
    @Override
    @RequireCeipEnabled(collectorIdParameter = "c")
    @TrackTransportMetrics(collectorIdParameter = "c", instanceIdParameter = "i", bodyParameter = "body")
    @PostMapping(path = {"/ph/api/hyper/send", "/ph-stg/api/hyper/send", "/api/hyper/send"})
    public ResponseEntity<Void> hyperPOST(Resource body, String c, String i, String n, String v, String contentEncoding) {
        // The request details must be read before the lookup below, because the base URL depends
        // on the path.
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        // This uses the same path-based lookup as the GET method, so both verbs on one prefix go
        // to the same server.
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.getBaseUrl(requestDetails.path());
        // The uploaded body is forwarded as a Resource, and the inferred type reference returns
        // ResponseEntity of Void.
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               body,
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {});
    }
}
