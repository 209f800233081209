package com.vmware.supercollider.telemetry.acceptor.configuration;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("broadcom.telemetry.ceip")
public record CeipConfig(Boolean defaultValue, Watcher watcher,
                         // If we need to make calls to endpoints when CEIP is disabled,
                         // this list contains the collector ID's we are willing to accept calls from
                         List<String> bypassCollectorIds) {
}
