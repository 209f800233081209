/*
 * Forwards every published TransportMetricsEvent to TransportMetricsAccumulator, so the events the
 * aspect publishes end up in the per-group entries that the next flush returns.
 */
package com.vmware.supercollider.telemetry.acceptor.telemetry;

import com.vmware.supercollider.telemetry.acceptor.telemetry.events.TransportMetricsEvent;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * Listens for TransportMetricsEvents and passes them on to the TransportMetricsAccumulator,
 * which summarizes the data by metric grouping.
 */
@Component
public class TransportMetricsEventListener implements ApplicationListener<TransportMetricsEvent> {
    private static final Logger log = LoggerFactory.getLogger(TransportMetricsEventListener.class);
    private final TransportMetricsAccumulator accumulator;

    public TransportMetricsEventListener(TransportMetricsAccumulator accumulator) {
        this.accumulator = accumulator;
    }

    /**
     * Spring selects this listener by its generic type, so it receives only TransportMetricsEvent
     * instances and needs no type check.
     */
    @Override
    public void onApplicationEvent(@NotNull TransportMetricsEvent event) {
        log.debug("Recording transport metrics event: {}", event);
        accumulator.record(event);
    }
}
