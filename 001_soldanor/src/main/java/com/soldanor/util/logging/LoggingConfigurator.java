package com.soldanor.util.logging;

import com.soldanor.init.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Adds a logging configuration given as text to the one in force.
 */
public final class LoggingConfigurator {
    private LoggingConfigurator() {
    }

    /** Adds configString, a configuration in the format of the logging configuration file. */
    public static void configure(String configString) throws Exception {
        File file = File.createTempFile("logging", ".xml");
        try {
            Files.write(file.toPath(), configString.getBytes(StandardCharsets.UTF_8));
            Logger.addConfiguration(file);
        } finally {
            file.delete();
        }
    }
}
