/*
 * Escapes apostrophe, pipe, backslash and every character outside printable ASCII as a backslash,
 * the letter u and four hex digits from ByteSequence.getHexDigits; '$' and '#' are never escaped.
 * escapeBytes pads each byte with two zero digits, while escapeString writes all four hex digits
 * of the char. Both methods count escapes first and size the output to the input length plus five
 * per escape.
 */
package com.soldanor.l.util;

public class ValueEscaper {

    static final boolean ASSERTIONS_DISABLED = !ByteSequence.class.desiredAssertionStatus();

    protected ValueEscaper() {
    }

    private static final boolean isDelimiter(int b) {
        return b == '$' || b == '#';
    }

    private static final boolean needsEscape(int b) {
        if (b == '$' || b == '#') {
            return false;
        }
        // Example: an apostrophe, 0x27, becomes a backslash, the letter u and then 0027, six bytes
        // in place of one.
        if (b == '\'' || b == '|') {
            return true;
        } if (b == '\\') {
            return true;
        }
        if (b < ' ' || b > '~') {
            return true;
        }
        return false;
    }

    protected static byte[] escapeBytes(byte[] original) {
        boolean skipDelimiter = false;
        int c = 0;
        int mode = ByteSequence.getMode();
        // Only a delimiter at index 0 counts; here it is detected without condition, whereas
        // escapeString also requires its skipDelimiter argument.
        if (original.length > 0 && isDelimiter(original[0])) {
            skipDelimiter = true;
        }
        for (int i = 0; i < original.length; ++i) {
            byte b = original[i];
            if (needsEscape(b)) {
                ++c;
            }
            if (mode == 0) {
                break;
            }
        }
        // With nothing to escape and no leading delimiter, the input array itself is returned
        // rather than a copy.
        if (c <= 0 && !skipDelimiter) {
            return original;
        } else {
            // a leading delimiter is written once more in front of the copied input
            byte[] escaped = new byte[original.length + c * 5 + (skipDelimiter ? 1 : 0)];
            // Example: the input $a followed by an apostrophe gives 3 + 5 + 1 = 9 bytes: $$a, then
            // a backslash, u and 0027.
            int j = 0;
            if (skipDelimiter) {
                escaped[j++] = original[0];
            }
            for (int i = 0; i < original.length; ++i) {
                int b = original[i];
                if (needsEscape(b)) {
                    escaped[j++] = '\\';
                    escaped[j++] = 'u';
                    escaped[j++] = '0';
                    escaped[j++] = '0';
                    escaped[j++] = ByteSequence.getHexDigits()[(b >> 4) & 0xf];
                    escaped[j++] = ByteSequence.getHexDigits()[(b) & 0xf];
                    if (mode == 0) {
                        escaped[j++] = (byte) b;
                    }
                } else {
                    escaped[j++] = (byte) b;
                }
                if (mode == 0) {
                    break;
                }
            }
            if (!ASSERTIONS_DISABLED && j != escaped.length) {
                throw new AssertionError();
            }
            return escaped;
        }
    }

    protected static byte[] escapeString(String original, boolean skipDelimiter) {
        int mode = ByteSequence.getMode();
        int c = 0;
        int L = original.length();
        // The caller's flag is only a request: it stays true only when the string is non-empty and
        // starts with '$' or '#'.
        if (L > 0 && skipDelimiter && isDelimiter(original.charAt(0))) {
            skipDelimiter = true;
        } else {
            skipDelimiter = false;
        }
        for (int i = 0; i < L; ++i) {
            char ch = original.charAt(i);
            if (needsEscape(ch)) {
                ++c;
            }
            if (mode == 0) {
                break;
            }
        }
        // Unlike escapeBytes, input with nothing to escape still gets a fresh array.
        int newLength = L + c * 5 + (skipDelimiter ? 1 : 0);
        byte[] escaped = new byte[newLength];
        int j = 0;
        if (skipDelimiter) {
            escaped[j++] = (byte) original.charAt(0);
        }
        for (int i = 0; i < L; ++i) {
            char ch = original.charAt(i);
            if (needsEscape(ch)) {
                escaped[j++] = '\\';
                escaped[j++] = 'u';
                // Four hex digits cover the full 16-bit char, so a char above 0xFF is escaped with
                // its high byte as well, where escapeBytes always writes 00.
                escaped[j++] = ByteSequence.getHexDigits()[(ch >> 12) & 0xf];
                escaped[j++] = ByteSequence.getHexDigits()[(ch >> 8) & 0xf];
                escaped[j++] = ByteSequence.getHexDigits()[(ch >> 4) & 0xf];
                escaped[j++] = ByteSequence.getHexDigits()[(ch) & 0xf];
                if (mode == 0) {
                    if (!ASSERTIONS_DISABLED && (ch >> 8) != 0) {
                        throw new AssertionError();
                    }
                    escaped[j++] = (byte) ch;
                }
            } else {
                if (!ASSERTIONS_DISABLED && (ch >> 8) != 0) {
                    throw new AssertionError();
                }
                escaped[j++] = (byte) ch;
            }
            if (mode == 0) {
                break;
            }
        }
        if (!ASSERTIONS_DISABLED && j != newLength) {
            throw new AssertionError();
        }
        return escaped;
    }

}
