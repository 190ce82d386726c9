package com.soldanor.kext;

import com.soldanor.init.Logger;

/**
 * Implements the KextLogger behaviour as a facade to the underlying Logger. 
 * No other functionality of the real Logger is exposed.
 */
class KextLoggerAdapter implements KextLogger {

    private final Logger logger;

    KextLoggerAdapter(Logger logger) {
        this.logger = logger;
    }
    
    Logger getLogger() {
        return logger;
    }
    
    /**
     * Writes a debug-level message.
     * 
     * @param message the <CODE>String</CODE> to log.
     */
    public void debug(String message) {
        logger.debug(message);
    }

    /**
     * Writes a debug-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param exception the <CODE>Throwable</CODE> instance to log.
     */
    public void debug(String message, Throwable exception) {
        logger.debug(message, exception);
    }

    /**
     * Writes a debug-level message with a pattern and its parameters.
     * 
     * @param pattern the <CODE>String</CODE> pattern to log.
     * @param parameters the parameters of the pattern.
     */
    public void debug(String pattern, Object[] parameters) {
        logger.debug(pattern, parameters);
    }

    /**
     * Checks if the debug level is enabled.
     * 
     * @return <CODE>true</CODE> if and only if the debug level is enabled.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * Writes an error-level message.
     * 
     * @param message the <CODE>String</CODE> to log.
     */
    public void error(String message) {
        logger.error(message);
    }

    /**
     * Writes an error-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param th the <CODE>Throwable</CODE> instance to log.
     */
    public void error(String message, Throwable th) {
        logger.error(message, th);
    }

    /**
     * Writes an error-level message with a pattern and its parameters.
     * 
     * @param pattern the <CODE>String</CODE> pattern to log.
     * @param parameters the parameters of the pattern.
     */
    public void error(String pattern, Object[] parameters) {
        logger.error(pattern, parameters);
    }

    /**
     * Writes a soft error-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param exception the <CODE>Throwable</CODE> instance to log.
     */
    public void softError(String message, Throwable exception) {
        logger.softError(message, exception);
    }

    /**
     * Checks if the error level is enabled.
     * @return TRUE if the error level is enabled.
     */
    public boolean isErrorEnabled() {
        return logger.isErrorEnabled();
    }

    /**
     * Writes an info-level message.
     * 
     * @param message the <CODE>String</CODE> to log.
     */
    public void info(String message) {
        logger.info(message);
    }

    /**
     * Writes an info-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param th the <CODE>Throwable</CODE> instance to log.
     */
    public void info(String message, Throwable th) {
        logger.info(message, th);
    }

    /**
     * Writes an info-level message with a pattern and its parameters.
     * 
     * @param pattern the <CODE>String</CODE> pattern to log.
     * @param parameters the parameters of the pattern.
     */
    public void info(String pattern, Object[] parameters) {
        logger.info(pattern, parameters);
    }

    /**
     * Writes a soft info-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param th the <CODE>Throwable</CODE> instance to log.
     */
    public void softInfo(String message, Throwable th) {
        logger.softInfo(message, th);
    }

    /**
     * Checks if the info level is enabled.
     * 
     * @return <CODE>true</CODE> if and only if the info level is enabled.
     */
    public boolean isInfoEnabled() { 
        return logger.isInfoEnabled(); 
    }

    /**
     * Writes a trace-level message.
     * 
     * @param message the <CODE>String</CODE> to log.
     */
    public void trace(String message) {
        logger.trace(message);
    }

    /**
     * Writes a trace-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param th the <CODE>Throwable</CODE> instance to log.
     */
    public void trace(String message, Throwable th) {
        logger.trace(message, th);
    }

    /**
     * Writes a trace-level message with a pattern and its parameters.
     * 
     * @param pattern the <CODE>String</CODE> pattern to log.
     * @param parameters the parameters of the pattern.
     */
    public void trace(String pattern, Object[] parameters) {
        logger.trace(pattern, parameters);
    }

    /**
     * Checks if the trace level is enabled.
     * @return TRUE if the trace level is enabled.
     */
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * Writes a warn-level message.
     * 
     * @param message the <CODE>String</CODE> to log.
     */
    public void warn(String message) {
        logger.warn(message);
    }

    /**
     * Writes a warn-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param th the <CODE>Throwable</CODE> instance to log.
     */
    public void warn(String message, Throwable th) {
        logger.warn(message, th);
    }

    /**
     * Writes a warn-level message with a pattern and its parameters.
     * 
     * @param pattern the <CODE>String</CODE> pattern to log.
     * @param parameters the parameters of the pattern.
     */
    public void warn(String pattern, Object[] parameters) {
        logger.warn(pattern, parameters);
    }

    /**
     * Writes a soft warn-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param exception the <CODE>Throwable</CODE> instance to log.
     */
    public void softWarn(String message, Throwable exception) {
        logger.softWarn(message, exception);
    }

    /**
     * Checks if the warn level is enabled.
     * @return TRUE if the warn level is enabled.
     */
    public boolean isWarnEnabled() {
        return logger.isWarnEnabled();
    }
    
    /**
     * Writes a fatal-level message.
     * 
     * @param message the <CODE>String</CODE> to log.
     */
    public void fatal(String message) {
        logger.fatal(message);
    }

    /**
     * Writes a fatal-level exception.
     * 
     * @param message the <CODE>String</CODE> to log.
     * @param th the <CODE>Throwable</CODE> instance to log.
     */
    public void fatal(String message, Throwable th) {
        logger.fatal(message, th);
    }

    /**
     * Writes a fatal-level message with a pattern and its parameters.
     * 
     * @param pattern the <CODE>String</CODE> pattern to log.
     * @param parameters the parameters of the pattern.
     */
    public void fatal(String pattern, Object[] parameters) {
        logger.fatal(pattern, parameters);
    }

    /**
     * Checks if the fatal level is enabled.
     * @return TRUE if the fatal level is enabled.
     */
    public boolean isFatalEnabled() {
        return logger.isFatalEnabled();
    }

}
