package com.soldanor.l;

/**
 * Holds all the information about a log message.
 */

public class TraceEntry implements Cloneable {

    /** Time stamp */
    public long timestamp;
    /** Category name */
    public String category;
    /** Thread name */
    public String threadName;
    /** Message */
    public String message;
    /** Secondary message */
    public String secondaryMessage;
    /** optional exception instance associated to the log, capturing the stack trace of the caller */
    public Exception callerStack;

    /**
     * Returns a shallow clone of this object.
     */

    @Override
    public synchronized Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // never thrown
            assert false;
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the category name, message, and collects the calling context information such as time stamp, thread name and (optionally) the generation point of the stack trace
     * @param category the category name
     * @param message the message
     */
    public void set(String category, String message) {
        this.category = category;
        this.timestamp = System.currentTimeMillis();
        this.message = message;
        // collects the caller info
        threadName = Thread.currentThread().getName();
        if (TraceSettings.getInstance().keepsCallerStack())
            callerStack = new Exception(EMPTY_MESSAGE);
    }

    private static final String EMPTY_MESSAGE = "".intern();
}
