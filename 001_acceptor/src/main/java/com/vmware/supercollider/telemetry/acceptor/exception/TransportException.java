/*
 * A server-side failure raised when the upstream platform cannot be reached; it reports 500 with
 * fixed text and keeps the underlying exception as the cause.
 */
package com.vmware.supercollider.telemetry.acceptor.exception;

import com.vmware.supercollider.telemetry.common.exception.base.SystemException;

import org.springframework.http.HttpStatus;

public class TransportException extends SystemException {
    static final String WHAT = "The server cannot process the request due to a connectivity failure.";
    static final String WHY = "Connectivity to Broadcom Telemetry Platform couldn't be established.";
    static final String CONSEQUENCES = "The data you were trying to send was not accepted by the server.";
    static final String COUNTERMEASURES = "Make sure that Telemetry Acceptor has internet access.";

    /**
     * ProxyingRestTemplateImpl raises this for a ResourceAccessException and for proxy-related 407
     * or 408 replies.
     */
    public TransportException(Exception cause) {
        super(WHAT, WHY, CONSEQUENCES, COUNTERMEASURES, HttpStatus.INTERNAL_SERVER_ERROR, cause);
    }
}
