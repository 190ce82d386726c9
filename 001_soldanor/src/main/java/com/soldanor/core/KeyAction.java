package com.soldanor.core;

/**
 * An action applied to a named entry, giving back what the entry held before.
 */
public interface KeyAction {
    Object apply(String name);
}
