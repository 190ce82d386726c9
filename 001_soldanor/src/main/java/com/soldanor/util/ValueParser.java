package com.soldanor.util;

/** Reads a value from a text, failing with E. */
public interface ValueParser<T, E extends Exception> {
    T resolve(String text) throws E;
}
