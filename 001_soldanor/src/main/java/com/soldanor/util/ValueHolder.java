package com.soldanor.util;

/**
 * Holds a secret (a password) given with a request, kept apart from the plain strings.
 */
public final class ValueHolder {
    private final String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
