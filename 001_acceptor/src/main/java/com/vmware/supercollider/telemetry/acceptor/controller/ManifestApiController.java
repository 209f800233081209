/*
 * Proxies manifest GETs from two path prefixes to the base URL configured under vcsa. The method,
 * path, headers and query parameters are copied from the servlet request and sent with no body.
 * The forwarder's response, whose body is a Resource, is returned to the caller. No CEIP or
 * metrics annotations are attached, so manifest fetches are forwarded without those checks.
 */
package com.vmware.supercollider.telemetry.acceptor.controller;

import com.vmware.supercollider.telemetry.acceptor.configuration.BroadcomTelemetryServersConfig;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestDetails;
import com.vmware.supercollider.telemetry.acceptor.http.HttpRequestUtils;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;
import com.vmware.supercollider.telemetry.model.api.ManifestServiceApi;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.Resource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ManifestApiController implements ManifestServiceApi {

    /**
     * This is a request-scoped proxy supplied by Spring, so each call sees its own request.
     */
    private final HttpServletRequest httpServletRequest;
    private final RequestForwarder requestForwarder;
    private final BroadcomTelemetryServersConfig broadcomTelemetryServersConfig;

    public ManifestApiController(HttpServletRequest httpServletRequest,
                                 RequestForwarder requestForwarder,
                                 BroadcomTelemetryServersConfig broadcomTelemetryServersConfig) {
        this.httpServletRequest = httpServletRequest;
        this.requestForwarder = requestForwarder;
        this.broadcomTelemetryServersConfig = broadcomTelemetryServersConfig;
    }

    /**
     * Both the /ph and /ph-stg paths go to the same vcsa base URL, because the URL is read without
     * looking at the path.
     */
    @Override
    @GetMapping(path = {"/ph/api/v1/manifest", "/ph-stg/api/v1/manifest"})
    public ResponseEntity<Resource> getManifest(String ifNoneMatch, String collectorId, String instanceId, String isExternal, String isEmpty) {
        String forwardTargetBaseUrl = broadcomTelemetryServersConfig.vcsa().baseUrl();
        HttpRequestDetails requestDetails = HttpRequestUtils.extractRequestDetails(httpServletRequest);
        // A null body makes the upstream call bodiless. The anonymous type reference infers
        // Resource from the return type, so the manifest arrives as a streamable resource rather
        // than parsed text.
        return requestForwarder.forwardRequest(forwardTargetBaseUrl,
                                               requestDetails.httpMethod(),
                                               requestDetails.path(),
                                               null,    // Body
                                               requestDetails.headers(),
                                               requestDetails.queryParams(),
                                               new ParameterizedTypeReference<>() {
                                               });
    }
}
