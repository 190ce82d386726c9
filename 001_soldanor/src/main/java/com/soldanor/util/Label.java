package com.soldanor.util;

/**
 * Name of a step a request goes through, as its reporter is told when the step begins.
 */
public final class Label {
    private final String name;

    public Label(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
