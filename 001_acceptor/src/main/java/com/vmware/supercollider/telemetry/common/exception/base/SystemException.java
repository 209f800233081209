package com.vmware.supercollider.telemetry.common.exception.base;

import org.springframework.http.HttpStatus;

/**
 * An error of the system itself or of its surroundings, such as a failed connection, that the caller cannot mend.
 */
public abstract class SystemException extends TelemetryAcceptorException {
    protected SystemException(String what, String why, String consequences, String countermeasures,
                              HttpStatus httpStatus, Exception cause) {
        super(what, why, consequences, countermeasures, httpStatus, cause);
    }
}
