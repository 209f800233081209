/*
 * Rebuilds an upstream HttpStatusCodeException with replacement response headers, so
 * GlobalExceptionHandler can replay its status, headers and body. The charset for the body is
 * taken from the new headers' Content-Type.
 */
package com.vmware.supercollider.telemetry.acceptor.exception;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.HttpStatusCodeException;

public class RequestForwardingException extends HttpStatusCodeException {

    public RequestForwardingException(HttpStatusCodeException ex, HttpHeaders sanitizedHeaders) {
        super(ex.getMessage(),
                ex.getStatusCode(),
                ex.getStatusText(),
                sanitizedHeaders,
                ex.getResponseBodyAsByteArray(),
                extractCharsetFromContentType(sanitizedHeaders));
    }

    /**
     * This must be static because it runs inside the super call. Null headers, a missing
     * Content-Type, or a Content-Type without a charset all yield UTF-8; for example,
     * "text/plain;charset=ISO-8859-1" yields ISO-8859-1.
     */
    private static Charset extractCharsetFromContentType(HttpHeaders headers) {
        MediaType contentType = headers != null ? headers.getContentType() : null;
        return contentType != null && contentType.getCharset() != null
                ? contentType.getCharset()
                : StandardCharsets.UTF_8;
    }
}
