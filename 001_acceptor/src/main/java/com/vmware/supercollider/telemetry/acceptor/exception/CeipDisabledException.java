/*
 * Signals that a request is refused because this deployment does not take part in CEIP, and passes
 * four fixed message parts and a 403 status to the DomainException base.
 */
package com.vmware.supercollider.telemetry.acceptor.exception;

import com.vmware.supercollider.telemetry.common.exception.base.DomainException;

import org.springframework.http.HttpStatus;

public class CeipDisabledException extends DomainException {
    static final String WHAT = "The server cannot process the request.";
    static final String WHY = "This VSP deployment doesn't participate in CEIP.";
    static final String CONSEQUENCES = "The data you were trying to send was not accepted by the server.";
    static final String COUNTERMEASURES = "Don't attempt to send data when deployment doesn't participate in CEIP.";

    /**
     * Takes no arguments, so every instance carries the same text and status.
     */
    public CeipDisabledException() {
        super(WHAT, WHY, CONSEQUENCES, COUNTERMEASURES, HttpStatus.FORBIDDEN);
    }
}
