package com.vmware.supercollider.telemetry.acceptor.ceip;

import com.vmware.supercollider.telemetry.acceptor.aop.AspectUtils;
import com.vmware.supercollider.telemetry.acceptor.configuration.CeipConfig;
import com.vmware.supercollider.telemetry.acceptor.exception.CeipDisabledException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Aspect
@Component
public class CeipChecker {
    private static final Logger logger = LoggerFactory.getLogger(CeipChecker.class);
    private final CeipProvider ceipProvider;
    private final CeipConfig ceipConfig;

    public CeipChecker(CeipProvider ceipProvider, CeipConfig ceipConfig) {
        this.ceipProvider = ceipProvider;
        this.ceipConfig = ceipConfig;
    }

    /**
     * This ensures that calling endpoints that require CEIP will be blocked if CEIP is not enabled.
     *
     * @param joinPoint The Point we are acting upon to get information about the method.
     * @param requireCeipEnabled the CEIP annotation from the method.
     * @throws CeipDisabledException Exception when CEIP is disabled and the endpoint does not provide bypass functionality.
     */
    @Before("@annotation(requireCeipEnabled)")
    public void checkCeip(JoinPoint joinPoint, RequireCeipEnabled requireCeipEnabled) {
        // If CEIP is enabled, we don't need to bypass, and we can let the call go through.
        if (ceipProvider.getCeip()) {
            return;
        }

        // If the caller is allowed to bypass CEIP, let the call go through.
        if (shouldBypass(joinPoint, requireCeipEnabled)) {
            return;
        }
        logger.warn("CEIP is disabled. Blocking request...");
        throw new CeipDisabledException();
    }

    /**
     * @param joinPoint The Point we are acting upon to get information about the method.
     * @param requireCeipEnabled the CEIP annotation from the method.
     * @return true if the endpoint was marked to receive data even if CEIP is disabled. false otherwise.
     */
    private boolean shouldBypass(JoinPoint joinPoint, RequireCeipEnabled requireCeipEnabled) {
        // Return fast if bypass is not configured
        if (CollectionUtils.isEmpty(ceipConfig.bypassCollectorIds())) {
            return false;
        }
        String collectorId = AspectUtils.extractStringParameter(joinPoint, requireCeipEnabled.collectorIdParameter());

        // If the collector ID parameter cannot be found, don't bypass
        if (collectorId == null) {
            return false;
        }

        // Bypass if the collector ID contains any of the bypassed IDs
        for (String bypassCollectorId : ceipConfig.bypassCollectorIds()) {
            if (collectorId.contains(bypassCollectorId)) {
                logger.debug("Bypassing CEIP check for collectorId: {}", collectorId);
                return true;
            }
        }
        return false;
    }
}
