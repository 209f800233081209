package com.vmware.supercollider.telemetry.acceptor.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Contains metadata related to the SuperCollector's deployment.
 * These values may be provided via the application configuration yml.
 *
 * @param componentId      ID of the SuperCollector component.
 * @param componentType    Name of the collected product (eg. VSP or PSC).
 * @param componentVersion Version number of the collected product (eg. 1.0.0)
 * @param podName          Name of the pod the SuperCollector is running in.
 * @param namespace        Namespace of the pod the SuperCollector is running in.
 */
@ConfigurationProperties("broadcom.telemetry.deployment")
public record DeploymentInfo(
        String componentId,
        String componentType,
        String componentVersion,
        String podName,
        String namespace
) {
}
