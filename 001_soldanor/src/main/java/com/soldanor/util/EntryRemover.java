package com.soldanor.util;

/**
 * Removes a named entry, giving back what it held.
 */
public interface EntryRemover {
    Object removeEntry(String name);
}
