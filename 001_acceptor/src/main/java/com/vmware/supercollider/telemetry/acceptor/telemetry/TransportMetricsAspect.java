/*
 * Turns each call to a method annotated with TrackTransportMetrics into a TransportMetricsEvent,
 * whether the method returns or throws, and publishes it through the Spring event publisher so the
 * listener and accumulator can aggregate it. Nothing is published unless CEIP is reported as
 * enabled. Each event carries the matched route pattern and HTTP method of the current request. It
 * also carries a body size taken from a Resource argument, and collector and instance ids read
 * from the method parameters that the annotation names.
 */
package com.vmware.supercollider.telemetry.acceptor.telemetry;

import com.vmware.supercollider.telemetry.acceptor.aop.AspectUtils;
import com.vmware.supercollider.telemetry.acceptor.ceip.CeipProvider;
import com.vmware.supercollider.telemetry.acceptor.telemetry.annotations.TrackTransportMetrics;
import com.vmware.supercollider.telemetry.acceptor.telemetry.events.TransportMetricsEvent;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerMapping;

/**
 * An aspect responsible for publishing events into the TransportMetricsEvent stream.
 * These events are used to track the frequency and size of API requests.
 */
@Aspect
@Component
public class TransportMetricsAspect {
    private static final Logger log = LoggerFactory.getLogger(TransportMetricsAspect.class);
    private final ApplicationEventPublisher eventPublisher;
    private final HttpServletRequest httpServletRequest;
    private final CeipProvider ceipProvider;

    public TransportMetricsAspect(ApplicationEventPublisher eventPublisher, HttpServletRequest httpServletRequest, CeipProvider ceipProvider) {
        this.eventPublisher = eventPublisher;
        this.httpServletRequest = httpServletRequest;
        this.ceipProvider = ceipProvider;
    }

    /**
     * The annotation instance is bound by parameter name, which makes its parameter-name
     * attributes available to publishEvent.
     */
    @AfterReturning("@annotation(trackTransportMetrics)")
    public void trackMetricsSuccess(JoinPoint joinPoint, TrackTransportMetrics trackTransportMetrics) {
        publishEvent(joinPoint, trackTransportMetrics, true);
    }

    /**
     * Runs after the method throws and records a failure; the advice doesn't catch the exception,
     * which still reaches the caller.
     */
    @AfterThrowing("@annotation(trackTransportMetrics)")
    public void trackMetricsFailure(JoinPoint joinPoint, TrackTransportMetrics trackTransportMetrics) {
        publishEvent(joinPoint, trackTransportMetrics, false);
    }

    private void publishEvent(JoinPoint joinPoint, TrackTransportMetrics trackTransportMetrics, boolean success) {
        // Boolean.TRUE.equals treats a null CEIP value the same as disabled.
        if (!Boolean.TRUE.equals(ceipProvider.getCeip())) {
            log.debug("Skipping the publishing of transport metrics event as CEIP is disabled.");
            return;
        }

        String path = extractPath();
        HttpMethod httpMethod = extractHttpMethod();
        long sizeInBytes = extractSizeInBytes(joinPoint, trackTransportMetrics.bodyParameter());

        String collectorId = AspectUtils.extractStringParameter(joinPoint, trackTransportMetrics.collectorIdParameter());
        String instanceId = AspectUtils.extractStringParameter(joinPoint, trackTransportMetrics.instanceIdParameter());

        TransportMetricsEvent event = new TransportMetricsEvent(
                joinPoint.getTarget(),
                sizeInBytes,
                success,
                collectorId,
                instanceId,
                path,
                httpMethod
        );

        log.debug("Publishing transport metrics event: {} ...", event);
        eventPublisher.publishEvent(event);
    }

    /**
     * Extracts the size in bytes by looking at the body parameter annotated on the endpoint.
     * If the body parameter is the endpoint file content object, in this case a Resource,
     * then we retrieve the size of the underlying file without turning it into a byte array.
     */
    private long extractSizeInBytes(JoinPoint joinPoint, String bodyParameter) {
        // A blank bodyParameter means the endpoint names no body to measure, so the size is 0.
        if (!StringUtils.hasText(bodyParameter)) {
            return 0;
        }

        Object bodyArg = AspectUtils.findParameterByName(joinPoint, bodyParameter);

        // A null argument, or one of any other type, also yields 0, since pattern matching with
        // instanceof is false for null.
        if (!(bodyArg instanceof Resource resource)) {
            return 0;
        }

        try {
            // A negative length is clamped to 0 and any exception gives 0, so the accumulated byte
            // totals never go below zero.
            long contentLength = resource.contentLength();
            return contentLength > 0 ? contentLength : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private String extractPath() {
        // The best matching pattern is the route template, such as /collectors/{id}, not the
        // literal URI, so calls that differ only in path variables fall into the same metrics
        // group.
        return (String) httpServletRequest.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
    }

    private HttpMethod extractHttpMethod() {
        return HttpMethod.valueOf(httpServletRequest.getMethod());
    }
}
