package com.soldanor.util;

/**
 * An entry of a log, ordered by the time it was taken.
 */
public class LogEntry {
    public final long timestamp;

    public LogEntry(long timestamp) {
        this.timestamp = timestamp;
    }
}
