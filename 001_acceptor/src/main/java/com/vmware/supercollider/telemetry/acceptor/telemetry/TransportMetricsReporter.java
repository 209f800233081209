/*
 * Periodically drains the accumulated transport metrics and posts them as one JSON array to the
 * telemetry endpoint, but only while CEIP consent is explicitly true. report() runs on a fixed
 * delay: it checks consent, takes the batch with retrieveAndReset, serializes the batch's values
 * and hands the bytes to sendPayload. sendPayload builds the environment-specific path, resolves
 * the base URL and forwards a POST carrying the collector and instance ids as query parameters.
 * Errors in either step are logged and swallowed, and nothing here puts a drained batch back into
 * the accumulator, so a failed send loses that batch.
 */
package com.vmware.supercollider.telemetry.acceptor.telemetry;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vmware.supercollider.telemetry.acceptor.ceip.CeipProvider;
import com.vmware.supercollider.telemetry.acceptor.configuration.BroadcomTelemetryServersConfig;
import com.vmware.supercollider.telemetry.acceptor.configuration.DeploymentInfo;
import com.vmware.supercollider.telemetry.acceptor.configuration.TelemetryConfig;
import com.vmware.supercollider.telemetry.acceptor.http.forward.RequestForwarder;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Sends collected metrics to Broadcom Telemetry Platform.
 */
@Component
public class TransportMetricsReporter {

    private static final Logger log = LoggerFactory.getLogger(TransportMetricsReporter.class);

    /**
     * Query parameter names sent with every POST: "_c" carries the configured collector id and
     * "_i" the deployment's component id.
     */
    private static final String COLLECTOR_ID_QUERY_PARAM = "_c";
    private static final String INSTANCE_ID_QUERY_PARAM = "_i";

    private static final String PATH = "/api/hyper/send";
    private static final String TESTING_PREFIX = "/ph-stg";
    private static final String PRODUCTION_PREFIX = "/ph";

    private final TransportMetricsAccumulator accumulator;
    private final CeipProvider ceipProvider;
    private final TelemetryConfig telemetryConfig;
    private final DeploymentInfo deploymentInfo;
    private final RequestForwarder requestForwarder;
    private final BroadcomTelemetryServersConfig broadcomTelemetryServersConfig;
    private final ObjectMapper objectMapper;

    public TransportMetricsReporter(TransportMetricsAccumulator accumulator,
                                    CeipProvider ceipProvider, TelemetryConfig telemetryConfig,
                                    DeploymentInfo deploymentInfo, RequestForwarder requestForwarder,
                                    BroadcomTelemetryServersConfig broadcomTelemetryServersConfig,
                                    ObjectMapper objectMapper) {
        this.accumulator = accumulator;
        this.ceipProvider = ceipProvider;
        this.telemetryConfig = telemetryConfig;
        this.deploymentInfo = deploymentInfo;
        this.requestForwarder = requestForwarder;
        this.broadcomTelemetryServersConfig = broadcomTelemetryServersConfig;
        this.objectMapper = objectMapper;
    }

    /**
     * Periodically retrieves transport metrics and sends them to Broadcom Telemetry Platform.
     * Intervals are configurable via <code>broadcom.telemetry.telemetry.initial-delay-seconds</code>
     * and <code>broadcom.telemetry.telemetry.report-interval-seconds</code>.
     */
    @Scheduled(
            initialDelayString = "${broadcom.telemetry.telemetry.initial-delay-seconds}",
            fixedDelayString = "${broadcom.telemetry.telemetry.report-interval-seconds}",
            timeUnit = TimeUnit.SECONDS)
    public void report() {
        // Boolean.TRUE.equals treats a null consent the same as false, and the check runs before
        // the accumulator is touched, so nothing is drained while consent is off or unknown.
        if (!Boolean.TRUE.equals(ceipProvider.getCeip())) {
            log.debug("Won't send transport metrics to Broadcom Telemetry Platform as CEIP is disabled.");
            return;
        }

        // The batch is taken out before the size check, so an empty result simply means nothing is
        // sent this round.
        var metrics = accumulator.retrieveAndReset();
        if (metrics.size() == 0) {
            log.debug("No transport metrics accumulated, won't send anything to Broadcom Telemetry Platform.");
            return;
        }

        log.info("Sending {} transport metric records to Broadcom Telemetry Platform...", metrics.size());

        try {
            // Only values() is serialized, so any map keys are dropped and the body is a bare JSON
            // array of records. The catch also wraps sendPayload, but sendPayload catches its own
            // exceptions, so in practice only serialization errors reach it.
            String jsonArray = objectMapper.writeValueAsString(metrics.values());
            Resource resource = new ByteArrayResource(jsonArray.getBytes(StandardCharsets.UTF_8));
            sendPayload(resource);
        } catch (Exception e) {
            log.error("Failed to serialize transport metrics to JSON array", e);
        }
    }

    private void sendPayload(Resource messages) {
        try {
            // Any environment other than TESTING falls back to production: TESTING gives
            // "/ph-stg/api/hyper/send", everything else "/ph/api/hyper/send".
            String prefix = telemetryConfig.environment() == TelemetryConfig.Environment.TESTING
                    ? TESTING_PREFIX
                    : PRODUCTION_PREFIX;
            String path = prefix + PATH;
            // The same prefixed path is passed both to resolve the base URL and as the request
            // path in forwardRequest below.
            String broadcomTelemetryServerBaseUrl = broadcomTelemetryServersConfig.getBaseUrl(path);

            HttpHeaders headers = new HttpHeaders();
            // An anonymous LinkedMultiValueMap subclass fills the two query parameters in its
            // initializer block; LinkedMultiValueMap keeps them in insertion order.
            MultiValueMap<String, String> queryParams = new LinkedMultiValueMap<>() {{
                add(COLLECTOR_ID_QUERY_PARAM, telemetryConfig.collectorId());
                add(INSTANCE_ID_QUERY_PARAM, deploymentInfo.componentId());
            }};
            headers.setContentType(MediaType.APPLICATION_JSON);

            // The response type is Void, so any response body is ignored; the success log below is
            // reached only if forwardRequest returns without throwing.
            requestForwarder.forwardRequest(broadcomTelemetryServerBaseUrl,
                    HttpMethod.POST,
                    path,
                    messages,
                    headers,
                    queryParams,
                    new ParameterizedTypeReference<Void>() {
                    });

            log.info("Successfully reported transport metrics to Broadcom Telemetry Platform.");
        } catch (Exception e) {
            log.error("Failed to report transport metrics to Broadcom Telemetry Platform", e);
        }
    }
}
