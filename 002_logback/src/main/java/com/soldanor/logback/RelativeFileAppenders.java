package com.soldanor.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.LoggerContextVO;
import ch.qos.logback.core.Context;
import ch.qos.logback.core.rolling.RollingPolicy;
import ch.qos.logback.core.rolling.RollingPolicyBase;

import java.io.File;
import java.util.Map;

import org.slf4j.Marker;
import org.slf4j.helpers.MessageFormatter;

/** Implements FileAppender and RollingFileAppender variants which
 * resolve relative paths against the "LS_CONF_DIR" property of the
 * logback Context.
 */
public class RelativeFileAppenders {
  /**
   * Null LS_CONF_DIR or absolute path: returned unchanged. Otherwise resolved against the
   * directory, e.g. "/opt/conf" and "logs/a.log" give "/opt/conf/logs/a.log".
   */
  private static String complete(String pathName, Context context) {
    String lsConfDir = context.getProperty("LS_CONF_DIR");
    if (lsConfDir == null) {
      // not configured
      return pathName;
    }
    
    if (new File(pathName).isAbsolute()) {
      // no need to change it
      return pathName;
    }
    else {
      // completes the existing path
      return new File(lsConfDir, pathName).getAbsolutePath();
    }
  }
  
  /**
   * The policy may arrive already started. Since the pattern is read when the policy starts, a
   * started one is stopped and restarted around the change. Policies that are not a
   * RollingPolicyBase are returned unchanged.
   */
  private static RollingPolicy completeRollingPolicy(RollingPolicy policy, Context context) {
    // restart the policy if it was started
    if (policy instanceof RollingPolicyBase) {
      RollingPolicyBase policyToComplete = (RollingPolicyBase) policy;
      boolean wasStarted = policyToComplete.isStarted();
      if (wasStarted) {
        policyToComplete.stop();
      }
      policyToComplete.setFileNamePattern(
          complete(policyToComplete.getFileNamePattern(), context));
      if (wasStarted) {
        policyToComplete.start();
      }
    }
    return policy;
  }
  
  /** FileAppender having a Relative filename. */
  public static class FileAppender extends ch.qos.logback.core.FileAppender<ILoggingEvent> {
    @Override
    public synchronized void setFile(String file) {
      // The context, and so LS_CONF_DIR, must already be set when Joran calls this setter;
      // otherwise the path is kept as written.
      super.setFile(complete(file, context));
    }
  }
  
  /** RollingFileAppender having a Relative filename. */
  public static class RollingFileAppender extends ch.qos.logback.core.rolling.RollingFileAppender<ILoggingEvent> {
    @Override
    public synchronized void setFile(String file) {
      super.setFile(complete(file, context));
    }
    
    @Override
    public void setRollingPolicy(RollingPolicy policy) {
      // The policy's own file name pattern is resolved the same way as the appender's file.
      super.setRollingPolicy(completeRollingPolicy(policy, context));
    }
  }
  
  /** Wrapper which marks private data included in a message.
   * <p> The string returned by toString() is just a mask: to get the
   * actual private data, getPrivateData() must be called.</p>
   */
  public static class PrivateString {
    private final String data;
    public PrivateString(String data) {
      this.data = data;
    }
    public String getPrivateData() {
      return data;
    }
    @Override
    public String toString() {
      // Any formatting based on toString() shows only this mask; the data comes out only through
      // getPrivateData(), as AuthorizedLoggingEvent does.
      return "XXXX";
    }
  }
  
  /** Wrapped message where some of the message parameters
   * are PrivateString objects. These objects are replaced with
   * their private data. If no PrivateString arguments exist
   * then the behaviour is the same as the wrapped event. */
  private static class AuthorizedLoggingEvent implements ILoggingEvent {
    /** All the methods are delegated to this reference object,
     * except the ones noted here. */
    private final ILoggingEvent ref;
    /** Same as the message argument array, unless a PrivateString is 
     * encountered, in which case a fresh array of arguments is built by
     * copying or converting the elements. */
    private Object[] completeArgArray;
    /** The message formatted with the adjusted arg array, lazily built. */
    private String formattedMessage;

    /** Create an instance object, based on an existing LoggingEvent.
     * <p>The adjusted fields are computed lazily.</p>
     */
    public AuthorizedLoggingEvent(ILoggingEvent ref) {
      this.ref = ref;
      this.completeArgArray = null;
      this.formattedMessage = null;
    }

    @Override
    public String getThreadName() {
      return ref.getThreadName();
    }

    @Override
    public Level getLevel() {
      return ref.getLevel();
    }

    @Override
    public String getMessage() {
      return ref.getMessage();
    }

    /** Replaces each PrivateString with its private data. */
    @Override
    public Object[] getArgumentArray() {
      // A null result cannot be cached because null means "not yet computed"; for events without
      // arguments the check is simply repeated.
      if (completeArgArray != null) {
        return completeArgArray;
      }
      Object[] baseArgArray = ref.getArgumentArray();
      if (baseArgArray == null) {
        completeArgArray = baseArgArray;
      }
      else {
        int i = 0;
        // The prefix before the first PrivateString is scanned; if none is found, the original
        // array is returned without copying.
        while (i < baseArgArray.length && (! (baseArgArray[i] instanceof PrivateString))) {
          i += 1;
        }
        if (i < baseArgArray.length) {
          // at least one PrivateString is present
          completeArgArray = new Object[baseArgArray.length];
          for (int j = 0; j < i; j++) {
            // just copy
            completeArgArray[j] = baseArgArray[j];
          }
          for (int j = i; j < baseArgArray.length; j++) {
            if (baseArgArray[j] instanceof PrivateString) {
              // copy by converting
              completeArgArray[j] = ((PrivateString) baseArgArray[j]).getPrivateData();
            }
            else {
              // just copy
              completeArgArray[j] = baseArgArray[j];
            }
          }
        }
        else {
          completeArgArray = baseArgArray;
        }
      }
      return completeArgArray;
    }

    /** Formats the message with the private data of each PrivateString. */
    @Override
    public String getFormattedMessage() {
      if (formattedMessage != null) {
        return formattedMessage;
      }
      // With message "id={}" and PrivateString("42"), the result is "id=42", whereas formatting
      // the original arguments gives "id=XXXX".
      if (ref.getArgumentArray() != null) {
        formattedMessage = MessageFormatter.arrayFormat(ref.getMessage(), getArgumentArray()).getMessage();
      }
      else {
        // Without arguments the text is returned as-is, with no placeholder processing.
        formattedMessage = ref.getMessage();
      }
      return formattedMessage;
    }

    @Override
    public String getLoggerName() {
      return ref.getLoggerName();
    }

    @Override
    public LoggerContextVO getLoggerContextVO() {
      return ref.getLoggerContextVO();
    }

    @Override
    public IThrowableProxy getThrowableProxy() {
      return ref.getThrowableProxy();
    }

    @Override
    public StackTraceElement[] getCallerData() {
      return ref.getCallerData();
    }

    @Override
    public boolean hasCallerData() {
      return ref.hasCallerData();
    }

    @Override
    public Marker getMarker() {
      return ref.getMarker();
    }

    @Override
    public Map<String, String> getMDCPropertyMap() {
      return ref.getMDCPropertyMap();
    }

    @Override
    public Map<String, String> getMdc() {
      return ref.getMdc();
    }

    @Override
    public long getTimeStamp() {
      return ref.getTimeStamp();
    }

    @Override
    public void prepareForDeferredProcessing() {
      // Only the wrapped event is prepared; the cached fields here are not computed by this call.
      ref.prepareForDeferredProcessing();
    }
  }
}
