/*
 * Immutable Spring application event describing one transport outcome: payload size, success flag,
 * collector and instance ids, and the HTTP path and method. All values are fixed in the
 * constructor and read back through getters.
 */
package com.vmware.supercollider.telemetry.acceptor.telemetry.events;

import org.springframework.context.ApplicationEvent;
import org.springframework.http.HttpMethod;

/**
 * Represents transport metric for the purpose of CEIP.
 */
public class TransportMetricsEvent extends ApplicationEvent {

    private final long sizeInBytes;

    private final boolean success;

    private final String collectorId;

    private final String instanceId;

    private final String httpPath;

    private final HttpMethod httpMethod;

    /**
     * No argument is validated, so null ids, a null path or method, or a negative size are stored
     * as given.
     */
    @SuppressWarnings("ConstructorWithTooManyParameters")
    public TransportMetricsEvent(Object source, long sizeInBytes, boolean isSuccess, String collectorId,
                                 String instanceId, String httpPath, HttpMethod httpMethod) {
        // The source goes to java.util.EventObject, which rejects a null source with
        // IllegalArgumentException.
        super(source);
        this.sizeInBytes = sizeInBytes;
        success = isSuccess;
        this.collectorId = collectorId;
        this.instanceId = instanceId;
        this.httpPath = httpPath;
        this.httpMethod = httpMethod;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getHttpPath() {
        return httpPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    @Override
    public String toString() {
        // The source is printed through its own toString, and null string fields appear as 'null'
        // inside the quotes.
        return "TransportMetricsEvent{" +
                "source=" + getSource() +
                ", sizeInBytes=" + sizeInBytes +
                ", success=" + success +
                ", collectorId='" + collectorId + '\'' +
                ", instanceId='" + instanceId + '\'' +
                ", httpPath='" + httpPath + '\'' +
                ", httpMethod=" + httpMethod +
                '}';
    }
}
