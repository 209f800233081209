package com.vmware.supercollider.telemetry.acceptor.ceip;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that is used to specify which methods require that CEIP is enabled, and what parameter on the method is
 * the collector ID parameter. This collector ID parameter is compared against a bypass list in case this endpoint
 * should still allow data to be sent.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequireCeipEnabled {
    String collectorIdParameter();
}
