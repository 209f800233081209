/*
 * Relays data-application telemetry uploads to an upstream server that is chosen from the request
 * path. Each POST to one of the three send paths passes the annotation checks and metrics first.
 * The current servlet request is then unpacked into method, path, headers and query parameters.
 * Those go with the body to the shared forwarder, and its response is returned as the result.
 */
package com.vmware.supercollider.telemetry.acceptor.controller;

import com.vmware.supercollider.telemetry.acceptor.ceip.RequireCeipEnabled;
import com.vmware.supercollider.telemetry.acceptor.configuration.BroadcomTelemetryServersConfig;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestDetails;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestUtils;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;
import com.vmware.supercollider.telemetry.acceptor.telemetry.annotations.TrackTransportMetrics;
import com.vmware.supercollider.telemetry.model.api.DataApplicationsPlatformApi;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DapApiController implements DataApplicationsPlatformApi {

    /**
     * Spring injects a proxy here, so this single controller instance always reads the request
     * that the current thread is serving.
     */
    private final HttpServletRequest httpServletRequest;
    private final RequestForwarder requestForwarder;
    private final BroadcomTelemetryServersConfig broadcomTelemetryServersConfig;

    public DapApiController(HttpServletRequest httpServletRequest,
                            RequestForwarder requestForwarder,
                            BroadcomTelemetryServersConfig broadcomTelemetryServersConfig) {
        this.httpServletRequest = httpServletRequest;
        this.requestForwarder = requestForwarder;
        this.broadcomTelemetryServersConfig = broadcomTelemetryServersConfig;
    }

    /**
     * The annotations locate the collector id in parameter c, the instance id in i and the payload
     * in body.
     */
    @Override
    @RequireCeipEnabled(collectorIdParameter = "c")
    @TrackTransportMetrics(collectorIdParameter = "c", instanceIdParameter = "i", bodyParameter = "body")
    @PostMapping(path = {"/ph/api/dataapp/send", "/ph-stg/api/dataapp/send", "/api/dataapp/send"})
    public ResponseEntity<Void> dapPOST(Resource body, String c, String i, String v, String contentEncoding, String collectionId) {
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        // The base URL is looked up from the path, so a request to /ph-stg/api/dataapp/send can
        // reach a different server than one to /ph/api/dataapp/send. For that reason the request
        // details must be extracted first.
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.getBaseUrl(requestDetails.path());
        // The empty anonymous ParameterizedTypeReference takes its type argument by inference,
        // which keeps the result typed as ResponseEntity of Void.
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               body,
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {});
    }
}
