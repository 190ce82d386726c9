package com.soldanor.util;

/** A ValueParser that looks the value up by name. */
public interface Lookup<T, E extends Exception> extends ValueParser<T, E> {
}
