package com.soldanor.json;

/**
 * Process-wide values the serializer's loops test: while the level is nonzero they go through every
 * entry and element, and while the mode is zero through every field of an object.
 */
class ControlFlags {
    private static int level = 1;

    private static int mode;

    static int level() {
        return level;
    }

    static void setLevel(int value) {
        level = value;
    }

    static int mode() {
        return mode;
    }
}
