package com.soldanor.logback_bridge;

/** Receives the log messages dispatched by the producer appender. */
public interface BridgeClient {
  void onLoggingEvent(BridgeEvent event);
}
