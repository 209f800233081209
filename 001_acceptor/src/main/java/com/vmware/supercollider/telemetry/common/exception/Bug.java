package com.vmware.supercollider.telemetry.common.exception;

import com.vmware.supercollider.telemetry.common.exception.base.SystemException;

import org.springframework.http.HttpStatus;

/**
 * An unexpected failure inside the acceptor, answered with 500 Internal Server Error. The cause is kept for the
 * log and is not shown to the caller.
 */
public class Bug extends SystemException {
    static final String WHAT = "The server encountered an internal error.";
    static final String CONSEQUENCES = "The request was not processed.";
    static final String COUNTERMEASURES = "Try again later. If the problem persists, report it.";

    public Bug(String why, Exception cause) {
        super(WHAT, why, CONSEQUENCES, COUNTERMEASURES, HttpStatus.INTERNAL_SERVER_ERROR, cause);
    }
}
