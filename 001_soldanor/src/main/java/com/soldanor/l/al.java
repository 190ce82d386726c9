package com.soldanor.l;

/**
 * Holds all the information about a log message.
 */

public class al implements Cloneable {

    /** Time stamp */
    public long a;
    /** Category name */
    public String e;
    /** Thread name */
    public String b;
    /** Message */
    public String g;
    /** Secondary message */
    public String d;
    /** optional exception instance associated to the log, capturing the stack trace of the caller */
    public Exception c;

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
    public void a(String category, String message) {
        this.e = category;
        this.a = System.currentTimeMillis();
        this.g = message;
        // collects the caller info
        b = Thread.currentThread().getName();
        if (az.h().f())
            c = new Exception(h);
    }

    private static final String h = "".intern();
}
