package com.soldanor.registry;

/**
 * Thrown when a singleton cannot be built or registered. Also keeps the count of the singletons
 * built so far (current, set).
 */
public class Flags extends ConfigurationException {
    private static volatile int count;

    public Flags(String message) {
        super(message);
    }

    public static int current() {
        return count;
    }

    public static void set(int value) {
        count = value;
    }
}
