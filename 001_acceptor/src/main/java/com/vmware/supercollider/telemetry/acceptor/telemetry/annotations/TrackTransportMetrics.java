package com.vmware.supercollider.telemetry.acceptor.telemetry.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Signals that methods are tracking transfer metrics.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TrackTransportMetrics {
    /**
     * Name of the method parameter, that stores collector id.
     */
    String collectorIdParameter();

    /**
     * Name of the method parameter, that contains instance id.
     */
    String instanceIdParameter() default "";

    /**
     * Name of the method parameter, that contains body payload.
     */
    String bodyParameter() default "";
}
