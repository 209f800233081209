package com.vmware.supercollider.telemetry.acceptor.configuration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Config for the Watcher feature
 * Watcher reads the contents of files in the provided `directory`, one file per property key.
 *
 * @param directory a system level directory containing one file per property
 * @param fixedRateMs a scheduler rate at which the contents of the files inside the `directory` are read
 */
public record Watcher(String directory, String fixedRateMs) {
    private static final Logger logger = LoggerFactory.getLogger(Watcher.class);

    public Boolean toBoolean(String text) {
        if (text == null) {
            return null;
        }
        var trimmed = text.trim();
        if ("true".equalsIgnoreCase(trimmed)) {
            return Boolean.TRUE;
        } else if ("false".equalsIgnoreCase(trimmed)) {
            return Boolean.FALSE;
        }
        throw new IllegalArgumentException("Invalid boolean value: '" + text + "'. Expected 'true' or 'false'.");
    }

    public Integer toInteger(String text) {
        return text != null ? Integer.valueOf(text) : null;
    }

    /**
     * Read property and if any fails or result is empty return null. If any is successfully read then return the property.
     * The property is read from the file named after the key inside `directory`.
     *
     * @param key config key to read
     * @return the value of given config key
     */
    public String readProperty(String key) {
        String secret = null;
        try {
            Path path = Paths.get(directory()).resolve(key);
            var value = Files.readString(path).trim();
            if (!value.isEmpty()) {
                secret = value;
            }
        } catch (Exception e) {
            logger.debug("Failed to read property '{}' due to exception: ", key, e);
        }
        return secret;
    }
}
