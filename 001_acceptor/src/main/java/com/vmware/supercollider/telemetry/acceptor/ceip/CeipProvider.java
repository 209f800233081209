package com.vmware.supercollider.telemetry.acceptor.ceip;

import com.vmware.supercollider.telemetry.acceptor.configuration.CeipConfig;
import com.vmware.supercollider.telemetry.acceptor.configuration.Watcher;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Handles the accessing and storing of VSP's CEIP and refreshing CEIP when changes to VSP's CEIP occur.
 */
@Component
public class CeipProvider {
    private static final String CEIP_KEY = "ceip";

    private static final Logger logger = LoggerFactory.getLogger(CeipProvider.class);

    private final CeipConfig ceipConfig;

    // The current state of CEIP participation is stored here
    // Volatile ensures that threads referencing the CEIP are able to see updates
    private volatile Boolean ceip;

    public CeipProvider(CeipConfig ceipConfig) {
        this.ceipConfig = ceipConfig;
    }

    public Boolean getCeip() {
        return this.ceip;
    }

    /**
     * Load CEIP into the CEIP store on application start. If VSP's CEIP cannot be loaded, we default the value.
     */
    @PostConstruct
    void loadCeip() {
        Boolean defaultCeip = ceipConfig.defaultValue();
        Boolean vspCeip = readCeip();
        if (null == vspCeip) {
            logger.warn("VSP Global CEIP value is not set. Defaulting to: {}", defaultCeip);
            this.ceip = defaultCeip;
        } else {
            logger.info("Initializing CEIP to VSP's Global CEIP which is set to: {}", vspCeip);
            this.ceip = vspCeip;
        }
    }


    /**
     * Every {@code broadcom.telemetry.ceip.watcher.fixed-rate-ms}, check to see if CEIP participation value
     * from VSP has changed. If it has, update our CEIP.
     */
    @Scheduled(fixedRateString = "${broadcom.telemetry.ceip.watcher.fixed-rate-ms}",
               initialDelayString = "${broadcom.telemetry.ceip.watcher.fixed-rate-ms}")
    void refreshCeip() {
        logger.debug("Checking for changes to CEIP participation...");

        Boolean vspCeip = readCeip();
        // If there was an issue reading CEIP from VSP (yielding a null), then we choose to continue without updating
        // our CEIP value. This behaviour is different to {@code loadCeip}, since it makes no sense to use our default
        // CEIP if we are unable to access VSP's value.
        if (vspCeip != null && ceip != vspCeip) {
            logger.info("CEIP participation has changed. Updating from {} to {}", ceip, vspCeip);
            ceip = vspCeip;
        }
    }

    /**
     * Read VSP's Global CEIP value
     *
     * @return VSP's CEIP value, or null if not readable or neither true nor false.
     */
    private Boolean readCeip() {
        Watcher watcher = ceipConfig.watcher();
        try {
            return watcher.toBoolean(watcher.readProperty(CEIP_KEY));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
