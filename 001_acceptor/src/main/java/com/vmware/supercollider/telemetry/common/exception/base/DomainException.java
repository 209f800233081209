package com.vmware.supercollider.telemetry.common.exception.base;

import org.springframework.http.HttpStatus;

/**
 * An error caused by the request or by the deployment's own settings, such as a client error or disabled CEIP.
 */
public abstract class DomainException extends TelemetryAcceptorException {
    protected DomainException(String what, String why, String consequences, String countermeasures,
                              HttpStatus httpStatus) {
        super(what, why, consequences, countermeasures, httpStatus, null);
    }

    protected DomainException(String what, String why, String consequences, String countermeasures,
                              HttpStatus httpStatus, Exception cause) {
        super(what, why, consequences, countermeasures, httpStatus, cause);
    }
}
