package com.soldanor.util;

/**
 * A read-only view on a piece of request text, which may be held in several chunks.
 */
public interface TextView {
    int length2();

    /** The whole text, as one SafeString. */
    SafeString cursor();

    TextView slice(int start);

    TextView subSlice(int start, int end);

    int indexOf(String pattern);

    int indexOfChar(char ch, int start);

    boolean startsWith(String pattern);

    /** The pieces of the text between the occurrences of breakAt. */
    ElementIterator elementAt(char breakAt);
}
