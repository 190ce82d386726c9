package com.soldanor.logback_bridge;

/** A log message handed to the bridge clients. */
public interface BridgeEvent {
  Object[] getArgumentArray();

  MyLevel getLevel();

  String getMessage();

  String getThrowableMessage();

  String getThreadName();

  long getTimeStamp();
}
