/*
 * Checks that the filter denies events at or below the max level on the base logger and, when
 * children is on, on its child loggers. Every other event gets NEUTRAL.
 */
package com.soldanor.logback;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.spi.FilterReply;
import org.junit.jupiter.api.Test;

class LowLevelOnLoggerFilterTest {

  /**
   * Each event gets a fresh LoggerContext; only the logger name and the level matter to the
   * filter.
   */
  private static LoggingEvent event(String logger, Level level) {
    LoggerContext context = new LoggerContext();
    return new LoggingEvent("x", context.getLogger(logger), level, "m", null, null);
  }

  /**
   * INFO on a.b is denied, so the max level is inclusive. a.bc is not a child of a.b despite the
   * shared prefix. Setting children to "no" after start makes the child event NEUTRAL at once.
   */
  @Test
  void deniesLowLevelsOfTheBaseLoggerAndItsChildrenOnly() {
    LowLevelOnLoggerFilter filter = new LowLevelOnLoggerFilter();
    filter.setBaseLogger("a.b");
    filter.setMaxLevel("INFO");
    filter.setChildren("true");
    filter.start();

    assertEquals(FilterReply.DENY, filter.decide(event("a.b", Level.INFO)));
    assertEquals(FilterReply.DENY, filter.decide(event("a.b.c", Level.DEBUG)));
    assertEquals(FilterReply.NEUTRAL, filter.decide(event("a.b", Level.WARN)));
    assertEquals(FilterReply.NEUTRAL, filter.decide(event("a.bc", Level.DEBUG)));

    filter.setChildren("no");
    assertEquals(FilterReply.NEUTRAL, filter.decide(event("a.b.c", Level.DEBUG)));
  }
}
