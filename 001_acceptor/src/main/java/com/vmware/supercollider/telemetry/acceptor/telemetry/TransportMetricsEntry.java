/*
 * Keeps the running totals for one metrics group and exposes them through Jackson getters as a
 * row-shaped JSON object whose @type names a fixed table. The counters use LongAdder and
 * LongAccumulator so that many request threads can record into the same entry without locks. The
 * accumulator stamps the period start and end only when it flushes the entry, so both period
 * fields read null until then.
 */
package com.vmware.supercollider.telemetry.acceptor.telemetry;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.vmware.supercollider.telemetry.acceptor.telemetry.events.TransportMetricsEvent;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

/**
 * An accumulated collection of stats for a given MetricIdentifier grouping.
 */
public class TransportMetricsEntry {
    private static final String TABLE_NAME = "telemetry_acceptor_api_metrics";
    /**
     * Prints six fraction digits in UTC, where the X pattern writes the zero offset as Z; any
     * nanoseconds past the sixth digit are dropped.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSX").withZone(ZoneOffset.UTC);

    private final MetricIdentifier identifier;
    private final LongAdder totalBytes = new LongAdder();
    private final LongAdder count = new LongAdder();
    private final LongAdder successes = new LongAdder();
    private final LongAdder failures = new LongAdder();
    /**
     * Starts at 0, so the reported maximum is never below 0, even before any event is recorded.
     */
    private final LongAccumulator maxBytes = new LongAccumulator(Math::max, 0L);
    private final AtomicReference<Instant> accumulationPeriodStartUtc = new AtomicReference<>();
    private final AtomicReference<Instant> accumulationPeriodEndUtc = new AtomicReference<>();
    private final AtomicReference<String> latestClientInstanceId = new AtomicReference<>();

    TransportMetricsEntry(MetricIdentifier identifier) {
        this.identifier = identifier;
    }

    /**
     * Each event adds one to count and one to exactly one of successes or failures. For example,
     * events of 100 and 300 bytes where the second fails give count 2, successes 1, failures 1,
     * total 400 and max 300.
     */
    public void record(TransportMetricsEvent event) {
        long sizeInBytes = event.getSizeInBytes();
        boolean success = event.isSuccess();
        String instanceId = event.getInstanceId();

        count.increment();

        if (success) {
            successes.increment();
        } else {
            failures.increment();
        }

        totalBytes.add(sizeInBytes);
        maxBytes.accumulate(sizeInBytes);

        // An event without an instance id keeps the last id seen, so the field holds the most
        // recent non-null id.
        if (instanceId != null) {
            latestClientInstanceId.set(instanceId);
        }
    }

    @JsonGetter("@id")
    public String getId() {
        // Computed from System.nanoTime on each call, so the value changes every time the entry is
        // serialized and doesn't identify the entry across reads.
        return String.valueOf(System.nanoTime());
    }

    @JsonGetter("@type")
    public String getType() {
        return TABLE_NAME;
    }

    @JsonGetter("collector_id")
    public String getCollectorId() {
        return identifier.collectorId();
    }

    @JsonGetter("endpoint")
    public String getEndpoint() {
        return identifier.endpoint();
    }

    @JsonGetter("request_method")
    public String getRequestMethod() {
        return identifier.httpMethod();
    }

    @JsonGetter("component_type")
    public String getComponentType() {
        return identifier.componentType();
    }

    @JsonGetter("component_version")
    public String getComponentVersion() {
        return identifier.componentVersion();
    }

    @JsonGetter("namespace")
    public String getNamespace() {
        return identifier.namespace();
    }

    @JsonGetter("pod_name")
    public String getPodName() {
        return identifier.podName();
    }

    @JsonGetter("request_count")
    public long getRequestCount() {
        return count.sum();
    }

    @JsonGetter("request_successes")
    public long getRequestSuccesses() {
        return successes.sum();
    }

    @JsonGetter("request_failures")
    public long getRequestFailures() {
        return failures.sum();
    }

    @JsonGetter("request_total_size_bytes")
    public long getRequestTotalSizeBytes() {
        return totalBytes.sum();
    }

    @JsonGetter("request_max_size_bytes")
    public long getRequestMaxSizeBytes() {
        return maxBytes.get();
    }

    @JsonGetter("accumulation_period_start")
    public String getAccumulationPeriodStart() {
        Instant start = accumulationPeriodStartUtc.get();
        // Null until retrieveAndReset stamps the entry, in which case null is returned instead of
        // a formatted string.
        if (start == null) {
            return null;
        }
        return formatTimestamp(start);
    }

    @JsonGetter("accumulation_period_end")
    public String getAccumulationPeriodEnd() {
        Instant end = accumulationPeriodEndUtc.get();
        if (end == null) {
            return null;
        }
        return formatTimestamp(end);
    }

    @JsonGetter("latest_client_instance_id")
    public String getLatestClientInstanceId() {
        return latestClientInstanceId.get();
    }

    /**
     * Package-private, so only classes in this package, such as the accumulator, can set the
     * period.
     */
    void setAccumulationPeriodStartUtc(Instant startTime) {
        accumulationPeriodStartUtc.set(startTime);
    }

    void setAccumulationPeriodEndUtc(Instant endTime) {
        accumulationPeriodEndUtc.set(endTime);
    }

    private String formatTimestamp(Instant instant) {
        return TIMESTAMP_FORMATTER.format(instant);
    }

    /**
     * Record equality covers all seven components, which makes this record the grouping key in the
     * accumulator's map: a change in any one of them, such as the HTTP method, starts a separate
     * entry.
     */
    public record MetricIdentifier(
            String collectorId,
            String endpoint,
            String httpMethod,
            String componentType,
            String componentVersion,
            String namespace,
            String podName
    ) {
    }
}
