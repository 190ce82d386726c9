/*
 * Splits a SafeString lazily on a separator string: each next() searches from the current
 * position, so adjacent separators yield empty pieces and even an empty text yields one empty
 * piece.
 */
package com.soldanor.util;

/**
 * The pieces of a SafeString between the occurrences of a separator, in order.
 */
public class Tokenizer {
    private final SafeString text;
    private final String separator;
    private int position;

    Tokenizer(SafeString text, String separator) {
        this.text = text;
        this.separator = separator;
    }

    public boolean hasNext() {
        return position <= text.length();
    }

    public SafeString next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        String whole = text.toString();
        int end = whole.indexOf(separator, position);
        if (end < 0) {
            end = whole.length();
        }
        SafeString piece = text.subSequence(position, end);
        position = end + separator.length();
        // With no separator left, position jumps past the end and hasNext turns false; a trailing
        // separator instead leaves position at length, so "a," yields "a" and then "".
        if (end == whole.length()) {
            position = whole.length() + 1;
        }
        return piece;
    }
}
