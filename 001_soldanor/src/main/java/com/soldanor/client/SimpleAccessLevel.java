package com.soldanor.client;

/** An access level that is only its number. */
public class SimpleAccessLevel implements AccessLevel {

    private final int level;

    SimpleAccessLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }
}
