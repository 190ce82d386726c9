package com.soldanor.util;

/** Turns a piece of text into a value. */
public interface StringMapper<T> {
    T map(String text);
}
