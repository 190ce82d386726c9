package com.soldanor.logback_bridge;

/** A named logger of the logging back end, as seen by the server. */
public interface MyLogger {
  /** The most detailed level enabled, or null when the logger is off. */
  MyLevel getLevel();

  boolean isEnabled(MyLevel level);

  /** Writes a message; args fill the {} placeholders of message (may be null), throwable may be null. */
  void log(MyLevel level, String message, Object[] args, Throwable throwable);
}
