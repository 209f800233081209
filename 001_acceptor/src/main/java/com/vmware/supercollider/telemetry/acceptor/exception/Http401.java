/*
 * A fixed-text 401 exception for a missing or invalid authorization token; all four message parts
 * are constants, so every instance reads the same.
 */
package com.vmware.supercollider.telemetry.acceptor.exception;

import com.vmware.supercollider.telemetry.common.exception.base.DomainException;

import org.springframework.http.HttpStatus;

public class Http401 extends DomainException {
    static final String WHAT = "The server cannot process the request.";
    static final String WHY = "Authorization token is missing or invalid.";
    static final String CONSEQUENCES = "The data you were trying to send was not accepted by the server.";
    static final String COUNTERMEASURES = "Change the authorization token and try again.";

    /**
     * Takes no arguments, so no detail about the rejected token travels with the exception.
     */
    public Http401() {
        super(WHAT, WHY, CONSEQUENCES, COUNTERMEASURES, HttpStatus.UNAUTHORIZED);
    }
}
