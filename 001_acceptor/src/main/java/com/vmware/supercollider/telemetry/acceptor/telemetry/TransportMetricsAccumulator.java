/*
 * Groups transport metrics events into one entry per collector, endpoint, HTTP method and
 * deployment identity, and hands out the whole set at each flush. record adds to whichever map is
 * currently held. retrieveAndReset swaps in an empty map, stamps the old entries with the period
 * that just ended and starts the next period at that same instant.
 */
package com.vmware.supercollider.telemetry.acceptor.telemetry;

import com.vmware.supercollider.telemetry.acceptor.configuration.DeploymentInfo;
import com.vmware.supercollider.telemetry.acceptor.telemetry.events.TransportMetricsEvent;

import java.time.Instant;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.stereotype.Component;

@Component
public class TransportMetricsAccumulator {
    private final DeploymentInfo deploymentInfo;

    /**
     * Kept in an AtomicReference so a flush can replace the map in one step while recorders keep
     * writing without a lock.
     */
    private final AtomicReference<ConcurrentMap<TransportMetricsEntry.MetricIdentifier, TransportMetricsEntry>> metrics =
            new AtomicReference<>(new ConcurrentHashMap<>());

    /**
     * Start of the period being accumulated; it is first set when the bean is built and then moved
     * to the end time of each flush.
     */
    private final AtomicReference<Instant> currentPeriodStart = new AtomicReference<>(Instant.now());

    public TransportMetricsAccumulator(DeploymentInfo deploymentInfo) {
        this.deploymentInfo = deploymentInfo;
    }

    /**
     * Records the given TransportMetricsEvent in the currently accumulating metrics entry.
     */
    public void record(TransportMetricsEvent event) {
        TransportMetricsEntry.MetricIdentifier identifier = createIdentifier(event);

        // ConcurrentHashMap.computeIfAbsent creates at most one entry per identifier, even when
        // several threads record the same group at once.
        metrics.get()
               .computeIfAbsent(identifier, TransportMetricsEntry::new)
               .record(event);
    }

    /**
     * Returns the current metrics accumulator map and resets it.
     * <p>
     * The map is swapped out for a fresh one instead of being locked during the flush.
     */
    public ConcurrentMap<TransportMetricsEntry.MetricIdentifier, TransportMetricsEntry> retrieveAndReset() {
        Instant periodStart = currentPeriodStart.get();
        Instant periodEnd = Instant.now();

        ConcurrentMap<TransportMetricsEntry.MetricIdentifier, TransportMetricsEntry> currentMetrics =
                metrics.getAndSet(new ConcurrentHashMap<>());

        currentMetrics.values().forEach(entry -> {
            entry.setAccumulationPeriodStartUtc(periodStart);
            entry.setAccumulationPeriodEndUtc(periodEnd);
        });

        // Keeps periods back to back: a flush at time T ends one period and starts the next at T,
        // so consecutive entries have no gap between them.
        currentPeriodStart.set(periodEnd);

        return currentMetrics;
    }

    private TransportMetricsEntry.MetricIdentifier createIdentifier(TransportMetricsEvent event) {
        return new TransportMetricsEntry.MetricIdentifier(
                event.getCollectorId(),
                event.getHttpPath(),
                event.getHttpMethod().name(),
                deploymentInfo.componentType(),
                deploymentInfo.componentVersion(),
                deploymentInfo.namespace(),
                deploymentInfo.podName());
    }
}
