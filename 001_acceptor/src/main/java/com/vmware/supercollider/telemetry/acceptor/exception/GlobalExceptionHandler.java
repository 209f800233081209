/*
 * Turns exceptions that escape the controllers into HTTP responses. Forwarding failures are passed
 * back with the upstream status, headers and body unchanged. TelemetryAcceptorException subtypes
 * become a problem-detail body built by toResponseEntity. Anything else is logged, wrapped in a
 * Bug and rendered the same way. Spring picks the most specific matching @ExceptionHandler, so the
 * Exception.class handler only receives what the other two do not match.
 */
package com.vmware.supercollider.telemetry.acceptor.exception;

import com.vmware.supercollider.telemetry.common.exception.Bug;
import com.vmware.supercollider.telemetry.common.exception.base.TelemetryAcceptorException;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ProblemDetail;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(RequestForwardingException.class)
    public ResponseEntity<String> handleRequestForwardingException(RequestForwardingException ex) {
        logger.warn("RequestForwardingException occurred while forwarding to Broadcom Telemetry Server: {}",
                ex.getMessage());
        // Status, headers and body come from the upstream reply stored in the exception, so the
        // caller sees what the remote server answered rather than a ProblemDetail.
        return ResponseEntity.status(ex.getStatusCode())
                .headers(ex.getResponseHeaders())
                .body(ex.getResponseBodyAsString());
    }

    @ExceptionHandler(TelemetryAcceptorException.class)
    public ResponseEntity<ProblemDetail> handleTelemetryAcceptorException(TelemetryAcceptorException tae,
            HttpServletRequest request) {
        return toResponseEntity(tae, request.getRequestURI());
    }

    @ExceptionHandler(Exception.class)
    public ResponseEntity<ProblemDetail> handleGenericException(Exception e,
            HttpServletRequest request) {
        // The stack trace is logged here because the response body carries only the formatted
        // message, not the cause.
        logger.error("Unhandled exception propagated to user. URI: {}", request.getRequestURI(), e);

        TelemetryAcceptorException tae = new Bug("An unhandled exception propagated to user.", e);
        return toResponseEntity(tae, request.getRequestURI());
    }

    private ResponseEntity<ProblemDetail> toResponseEntity(TelemetryAcceptorException tae, String requestURI) {
        // The status comes from the exception. The type is the same class-name URI for every
        // error, while the title changes with the concrete class; for example, a
        // TransportException yields its fully qualified class name.
        ProblemDetail problemDetail = ProblemDetail.forStatus(tae.getHttpStatus());
        problemDetail.setType(URI.create(TelemetryAcceptorException.class.getName()));
        problemDetail.setTitle(tae.getClass().getName());
        problemDetail.setInstance(URI.create(requestURI));
        problemDetail.setDetail(tae.getErrorMessage().formattedAsUserVisibleMessage());

        // The no-cache and no-store headers keep error replies from being stored by clients or
        // intermediaries.
        return ResponseEntity.status(tae.getHttpStatus())
                .header(HttpHeaders.CONTENT_TYPE, "application/problem+json")
                .header(HttpHeaders.PRAGMA, "no-cache")
                .header(HttpHeaders.EXPIRES, "0")
                .header(HttpHeaders.CACHE_CONTROL, "no-cache", "no-store", "must-revalidate")
                .body(problemDetail);
    }
}
