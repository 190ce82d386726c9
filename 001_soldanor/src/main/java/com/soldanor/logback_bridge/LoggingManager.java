package com.soldanor.logback_bridge;

import java.io.File;

/** The logging back end, as seen by the server. */
public interface LoggingManager {
  /** Replaces the current configuration by the one in configFile. */
  void configure(File configFile) throws Exception;

  /** Adds the configuration in configFile to the current one. */
  void addConfiguration(File configFile) throws Exception;

  /** Tells whether the configuration names the logger. */
  boolean isLoggerConfigured(String name);

  /** Returns the logger; with ensureDebug false its debug and trace levels stay off. */
  MyLogger getLogger(String name, boolean ensureDebug);

  /** Writes out what is still pending. */
  void flush();
}
