package com.soldanor.logback;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.util.StatusPrinter;

import com.soldanor.logback_bridge.LoggingManager;
import com.soldanor.logback_bridge.MyLogger;

import java.io.File;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * LoggingManager implementation suited for the Logback API.
 */
public class LogbackManager implements LoggingManager {
  /** The configurator object used for log configuration. */
  private static JoranConfigurator configurator = null;
  /** The Logback LoggerContext object. */
  private static LoggerContext loggerContext = null;
  
  /**
   * Starts the logging service, by parsing the XML config file.
   * <p> The LS_CONF_DIR property is set on the context to the directory
   * of the config file, to allow relative paths in the config, by the
   * FileAppender and RollingFileAppender subclasses.</p>
   * 
   * @param configFile the config file.
   */
  public void configure(File configFile) throws Exception {
    // A missing file and a directory are both rejected here, before the current Logback context is
    // touched.
    if (! configFile.isFile()) {
      throw new Exception("Logging configuration file " + configFile + " not found");
    }
    File propsDir = configFile.getAbsoluteFile().getParentFile();
  
    // check that the Logback libraries are accessible and retrieve the context
    StatusPrinter.setPrintStream(System.err);
    ILoggerFactory ilf = LoggerFactory.getILoggerFactory();
    // Only a Logback LoggerContext can be configured by Joran, so another SLF4J binding is
    // rejected instead of being silently left unconfigured.
    if (! (ilf instanceof LoggerContext)) {
      throw new Exception("Logback library unreachable: it might be"
          + " hidden by another slf4j implementation");
    }
    loggerContext = (LoggerContext) ilf;
    // Stopping resets the context, which closes the old appenders and clears its properties, so
    // LS_CONF_DIR has to be put after this call or it would be lost.
    loggerContext.stop();
    loggerContext.putProperty("LS_CONF_DIR", propsDir.getAbsolutePath());
      
    JoranConfigurator cfg = new JoranConfigurator();
    cfg.setContext(loggerContext);
    try {
      cfg.doConfigure(configFile);
      // The configurator is only replaced when parsing succeeds, so addConfiguration keeps working
      // only after a successful configure.
      configurator = cfg; 
    }
    finally {
      // Status messages go to System.err, as set above, whether doConfigure succeeded or threw.
      StatusPrinter.printInCaseOfErrorsOrWarnings(loggerContext);
    }
  }
  
  /** Processes a further configuration file with the configurator
   *  used by configure().
   */
  public void addConfiguration(File configFile) throws Exception {
    if (configurator == null)
      throw new IllegalStateException("Logging not yet initialized");
    if (! configFile.isFile()) {
      throw new Exception("Extended logging configuration file " + configFile + " not found");
    }
    // The same configurator and context are reused without stopping, so this file adds to the
    // current configuration instead of replacing it.
    configurator.doConfigure(configFile);
  }
  
  /** Verifies that a logger has been configured.
   * <p> This implementation verifies that a logger having the given
   * name exists in the Logback context; if the factory is not a Logback
   * context, true is returned.</p>
   */
  public boolean isLoggerConfigured(String name) {
    ILoggerFactory factory = LoggerFactory.getILoggerFactory();
    if (factory instanceof LoggerContext) {
      LoggerContext logbackContext = (LoggerContext) factory;
      // exists() returns null for a logger never created, whereas getLogger() would create one and
      // always report true.
      return logbackContext.exists(name) != null;
    }
    else
      return true;
    
  }
  
  /** Obtains a MyLogger to dispatch log messages.
   * 
   * @param name ID of the logger to fetch.
   * 
   * @param ensureDebug passed to the returned logger.
   *         
   * @return a MyLogger object.
   */
  public MyLogger getLogger(String name, boolean ensureDebug) {
    return new LoggerImpl(name, ensureDebug);
  }
  
  /** Flushes all messages still pending.
   * <p> This implementation stops the Logback context, if configured.</p>
   */
  public synchronized void flush() {
    if (loggerContext != null)
      loggerContext.stop();
  }
}
