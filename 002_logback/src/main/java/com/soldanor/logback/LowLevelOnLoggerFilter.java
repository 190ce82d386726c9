package com.soldanor.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.filter.AbstractMatcherFilter;
import ch.qos.logback.core.spi.FilterReply;

/** Filters logback messages of a logger on the basis of a maximum
 * log message level.
 * <p> The filter takes a logger name, a maximum logging level and
 * a value for the "children" property. Messages of other loggers are
 * left undecided. Messages of the configured logger (and of its children,
 * if the "children" property is true) whose level is not higher than the
 * maximum level are matched.</p>
 * <p> By default, matching messages are denied.</p>
 */
public class LowLevelOnLoggerFilter extends AbstractMatcherFilter<ILoggingEvent> {
  /** Maximum log level of interest. */
  private Level maxLevel;
  /** Logger of interest. */
  private String baseLogger;
  /** True if the children of the base logger are to match too;
   * false if the base logger must be compared by equality. */
  private boolean children = true;
  
  /** Creates the filter; matching messages are denied. */
  public LowLevelOnLoggerFilter() {
    // AbstractMatcherFilter defaults onMatch to NEUTRAL; a configured OnMatch value still
    // overrides this default.
    onMatch = FilterReply.DENY;
  }
  
  /** Sets the base logger of interest for this filter. */
  public void setBaseLogger(String s) {
    baseLogger = s;
  }
  
  /** Reads the base logger of interest for this filter. */
  public String getBaseLogger() {
    return baseLogger;
  }
  
  /** Sets whether the loggers children are to match. */
  public void setChildren(String value) {
    // Any value other than "true", ignoring case, including null, gives false.
    children = Boolean.valueOf(value);
  }
  
  /** Reads whether the loggers children are to match. */
  public String getChildren() {
    return Boolean.toString(children);
  }
  
  /** Sets the maximum log level of interest for this filter.
   * It must be a valid Logback log level. */
  public void setMaxLevel(String s) {
    // Level.toLevel falls back to DEBUG for an unrecognized name, so a misspelled level silently
    // becomes DEBUG.
    maxLevel = Level.toLevel(s);
  }
  
  /** Reads the maximum log level of interest for this filter. */
  public String getMaxLevel() {
    return (maxLevel == null ? null : maxLevel.levelStr);
  }
  
  /** Takes the decision for a message, either matched, mismatched or
   * undecided. */
  @Override
  public FilterReply decide(ILoggingEvent event) {
    if (! matchLogger(event.getLoggerName()))
      return FilterReply.NEUTRAL;
    if (! matchLevel(event.getLevel()))
      return onMismatch;
    else
      return onMatch;
  }
  
  /** Verifies whether a logger name matches the base logger
   * and children attribute of this filter.
   * <p> The match is case-sensitive; a name longer than the base logger
   * matches only if the base logger is followed by a dot and children
   * are to match.</p>
   * */
  private boolean matchLogger(String eventName) {
    String testName = getBaseLogger();
    if (eventName == null || testName == null)
      return false;
    // With base "a.b": "a.b" always matches, "a.b.c" matches only if children is true, and "a.bc"
    // never matches.
    if (! eventName.startsWith(testName))
      return false;
    if (eventName.length() == testName.length())
      return true;
    if (eventName.regionMatches(testName.length(), ".", 0, 1))
      return children;
    else
      return false;
  }
  
  /** Verifies whether a message level is not higher than the log level
   * of this filter. */
  private boolean matchLevel(Level eventLevel) {
    // With maxLevel INFO, TRACE, DEBUG and INFO match, while WARN and ERROR do not.
    if (eventLevel.equals(maxLevel))
      return true;
    else if (eventLevel.isGreaterOrEqual(maxLevel))
      return false;
    else
      return true;
  }
}
