package com.soldanor.util;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * An immutable piece of text taken from a client's request. It is never written to the log whole:
 * the truncating forms cut it to a length, marking the cut, so a huge or hostile value stays
 * bounded where it is shown.
 */
public final class SafeString implements CharSequence, Comparable<SafeString>, TextView {

    public static final SafeString EMPTY = new SafeString(new char[0]);

    /** Stands for a value that could not be had; empty, but not EMPTY. */
    public static final SafeString NONE = new SafeString(new char[0]);

    private final char[] chars;

    private SafeString(char[] chars) {
        this.chars = chars;
    }

    public static SafeString of(char[] source, int offset, int length) {
        return new SafeString(Arrays.copyOfRange(source, offset, offset + length));
    }

    public static SafeString of(String text) {
        return text == null ? null : new SafeString(text.toCharArray());
    }

    public static SafeString valueOf(String text) {
        return of(text);
    }

    /** The text, or null for null. */
    public static String valueOf(SafeString value) {
        return value == null ? null : value.toString();
    }

    public static SafeString fromBytes(byte[] bytes, int offset, int length, Charset charset) {
        return new SafeString(new String(bytes, offset, length, charset).toCharArray());
    }

    public static SafeString copyOf(SafeString value) {
        return value == null ? null : new SafeString(value.chars.clone());
    }

    /** The text, or null for null. */
    public static String asString(SafeString value) {
        return valueOf(value);
    }

    /** Same as asString. */
    public static String toStringOrNull(SafeString value) {
        return valueOf(value);
    }

    /** Same as asString. */
    public static String format(SafeString value) {
        return valueOf(value);
    }

    /** The text, cut to maxLength (see truncate); null for null. */
    public static String asLimitedString(SafeString value, int maxLength) {
        return value == null ? null : value.truncate(maxLength);
    }

    /** Same as asLimitedString. */
    public static String truncateNullable(SafeString value, int maxLength) {
        return asLimitedString(value, maxLength);
    }

    /** The value cut to maxLength (see truncate); null for null. */
    public static SafeString limit(SafeString value, int maxLength) {
        return value == null ? null : of(value.truncate(maxLength));
    }

    /** The text, or defaultValue for null or when longer than maxLength. */
    public static String asCheckedString(SafeString value, String defaultValue, int maxLength) {
        return value == null || value.length() > maxLength ? defaultValue : value.toString();
    }

    /** The text, cut to maxLength characters followed by "..." when longer. */
    public String truncate(int maxLength) {
        if (chars.length <= maxLength) {
            return toString();
        }
        return new String(chars, 0, maxLength) + "...";
    }

    /** Same as truncate. */
    public String truncated(int maxLength) {
        return truncate(maxLength);
    }

    /** Same as truncate. */
    public String abbreviate(int maxLength) {
        return truncate(maxLength);
    }

    public String asString() {
        return toString();
    }

    public String getValue() {
        return toString();
    }

    /** Tells whether the text equals value, ignoring case. */
    public boolean matches(String value) {
        return toString().equalsIgnoreCase(value);
    }

    public boolean startsWith(String prefix) {
        return toString().startsWith(prefix);
    }

    public int indexOf(String text) {
        return toString().indexOf(text);
    }

    public int length2() {
        return chars.length;
    }

    public SafeString cursor() {
        return this;
    }

    public SafeString slice(int start) {
        return substring(start);
    }

    public SafeString subSlice(int start, int end) {
        return subSequence(start, end);
    }

    public int indexOfChar(char ch, int start) {
        for (int i = start; i < chars.length; i++) {
            if (chars[i] == ch) {
                return i;
            }
        }
        return -1;
    }

    /** The pieces between the occurrences of breakAt, empty ones included. */
    public ElementIterator elementAt(final char breakAt) {
        return new ElementIterator() {
            private int start = 0;

            public boolean hasNext() {
                return start <= chars.length;
            }

            public TextView next() {
                if (start > chars.length) {
                    throw new java.util.NoSuchElementException();
                }
                int end = indexOfChar(breakAt, start);
                if (end < 0) {
                    end = chars.length;
                }
                SafeString piece = subSequence(start, end);
                start = end + 1;
                return piece;
            }
        };
    }

    public SafeString substring(int start) {
        return of(chars, start, chars.length - start);
    }

    public SafeString toLowerCase(Locale locale) {
        return of(toString().toLowerCase(locale));
    }

    public SafeString append(String text) {
        return of(toString() + text);
    }

    public SafeString concat(SafeString other) {
        return of(toString() + other);
    }

    public SafeString duplicate() {
        return copyOf(this);
    }

    /** The value the parser reads from this text. */
    public <T, E extends Exception> T parse(ValueParser<T, E> parser) throws E {
        return parser.resolve(asString());
    }

    /** The value the text stands for, by the resolver. */
    public <T> T resolve(Resolver<T> resolver) {
        return resolver.resolve(toString());
    }

    /** The pieces between the separators. */
    public Tokenizer split(String separator) {
        return new Tokenizer(this, separator);
    }

    /** The text as a decimal int. */
    public int parseInt() throws InvalidNumberException {
        try {
            return Integer.parseInt(toString());
        } catch (NumberFormatException e) {
            throw new InvalidNumberException(truncate(100));
        }
    }

    @Override
    public int length() {
        return chars.length;
    }

    @Override
    public char charAt(int index) {
        return chars[index];
    }

    @Override
    public SafeString subSequence(int start, int end) {
        return of(chars, start, end - start);
    }

    public boolean isEmpty() {
        return chars.length == 0;
    }

    @Override
    public int compareTo(SafeString other) {
        return toString().compareTo(other.toString());
    }

    /** Equal to a SafeString or a String of the same text. */
    @Override
    public boolean equals(Object other) {
        if (other instanceof SafeString) {
            return Arrays.equals(chars, ((SafeString) other).chars);
        }
        return other instanceof String && toString().equals(other);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return new String(chars);
    }
}
