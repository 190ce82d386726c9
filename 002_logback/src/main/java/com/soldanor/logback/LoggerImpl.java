package com.soldanor.logback;

import com.soldanor.logback_bridge.MyLevel;
import com.soldanor.logback_bridge.MyLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MyLogger over an SLF4J logger of the Logback context. With ensureDebug false, the debug and
 * trace levels stay off whatever the configuration says.
 */
class LoggerImpl implements MyLogger {
  private final Logger logger;
  private final boolean ensureDebug;

  LoggerImpl(String name, boolean ensureDebug) {
    this.logger = LoggerFactory.getLogger(name);
    this.ensureDebug = ensureDebug;
  }

  public MyLevel getLevel() {
    for (int i = MyLevel.values().length - 1; i >= 0; i--) {
      if (isEnabled(MyLevel.values()[i])) {
        return MyLevel.values()[i];
      }
    }
    return null;
  }

  public boolean isEnabled(MyLevel level) {
    switch (level) {
      case ERROR:
        return logger.isErrorEnabled();
      case WARN:
        return logger.isWarnEnabled();
      case INFO:
        return logger.isInfoEnabled();
      case DEBUG:
        return ensureDebug && logger.isDebugEnabled();
      default:
        return ensureDebug && logger.isTraceEnabled();
    }
  }

  public void log(MyLevel level, String message, Object[] args, Throwable throwable) {
    if (! isEnabled(level)) {
      return;
    }
    // the message is the event's own message, which the producer appender hands on; SLF4J takes a
    // trailing Throwable as the message's exception
    String format = message;
    Object[] given = args == null ? new Object[0] : args;
    Object[] all = given;
    if (throwable != null) {
      all = new Object[given.length + 1];
      System.arraycopy(given, 0, all, 0, given.length);
      all[given.length] = throwable;
    }
    switch (level) {
      case ERROR:
        logger.error(format, all);
        break;
      case WARN:
        logger.warn(format, all);
        break;
      case INFO:
        logger.info(format, all);
        break;
      case DEBUG:
        logger.debug(format, all);
        break;
      default:
        logger.trace(format, all);
    }
  }
}
