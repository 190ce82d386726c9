package com.soldanor.logback_bridge;

/** Levels of the messages passed across the logging bridge, from the most to the least severe. */
public enum MyLevel {
  ERROR, WARN, INFO, DEBUG, TRACE
}
