package com.vmware.supercollider.telemetry.common.exception.base;

import org.springframework.http.HttpStatus;

/**
 * Base of every error that the acceptor answers with a problem+json body. It carries the HTTP status to answer
 * with and a message in four parts: what happened, why, what follows from it and what the caller can do.
 */
public abstract class TelemetryAcceptorException extends RuntimeException {
    private final ErrorMessage errorMessage;
    private final HttpStatus httpStatus;

    protected TelemetryAcceptorException(String what, String why, String consequences, String countermeasures,
                                         HttpStatus httpStatus, Throwable cause) {
        super(what + " " + why, cause);
        this.errorMessage = new ErrorMessage(what, why, consequences, countermeasures);
        this.httpStatus = httpStatus;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    /**
     * The four parts of the message shown to the caller.
     */
    public record ErrorMessage(String what, String why, String consequences, String countermeasures) {
        /**
         * Joins the four parts, in their order, into one text.
         */
        public String formattedAsUserVisibleMessage() {
            return String.join(" ", what, why, consequences, countermeasures);
        }
    }
}
