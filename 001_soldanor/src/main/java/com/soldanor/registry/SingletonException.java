package com.soldanor.registry;

/**
 * Thrown when a singleton cannot be built or registered. Also keeps a counter (current, set)
 * that singletons step while the debug switch is on.
 */
public class SingletonException extends ConfigurationException {
    private static volatile int count;

    public SingletonException(String message) {
        super(message);
    }

    public static int current() {
        return count;
    }

    public static void set(int value) {
        count = value;
    }
}
