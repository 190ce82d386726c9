package com.soldanor.util;

/** Text built up in pieces, as handed to a session's writers. */
public class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    /** The text form of a value, or null for null. */
    public static String toText(Object value) {
        return value == null ? null : new TextBuffer().append(value).toString();
    }

    public TextBuffer append(Object value) {
        text.append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
