/*
 * A client-error exception mapped to 400: the caller supplies the reason and an optional remedy,
 * while the "what" and "consequence" texts are fixed.
 */
package com.vmware.supercollider.telemetry.acceptor.exception;

import com.vmware.supercollider.telemetry.common.exception.base.DomainException;

import org.springframework.http.HttpStatus;

public class Http400 extends DomainException {
    /**
     * A null countermeasures falls back to a generic "change the input" hint, so callers may pass
     * null when they have no specific advice.
     */
    public Http400(String why, String countermeasures) {
        super(
                "The server cannot process the request due to a client error.",
                why,
                "The data that you were trying to send was not accepted by the server.",
                countermeasures != null ? countermeasures : "Change the provided input and try again.",
                HttpStatus.BAD_REQUEST);
    }

    /**
     * Works like the two-argument form but keeps the triggering exception as the cause.
     */
    public Http400(String why, String countermeasures, Exception cause) {
        super(
                "The server cannot process the request due to a client error.",
                why,
                "The data you were trying to send was not accepted by the server.",
                countermeasures != null ? countermeasures : "Change the provided input and try again.",
                HttpStatus.BAD_REQUEST,
                cause);
    }
}
