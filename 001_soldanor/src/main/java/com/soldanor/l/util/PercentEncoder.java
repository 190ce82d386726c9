/*
 * Percent-encodes selected characters as a percent sign followed by two hex digits taken from
 * ByteSequence.getHexDigits. encodeBytes and encodeString escape '%', CR, LF,
 * RowEncoder.SEPARATOR_CHAR and a leading '$', '#' or '^'. encodeUtf8 escapes every UTF-8 byte
 * outside printable ASCII, plus '%', CR, LF and ','. Each method counts escapes first, sizes the
 * output to the input length plus two per escape, and then fills it in a second pass.
 */
package com.soldanor.l.util;

import com.soldanor.buffer2.ArrayUtil;
import com.soldanor.f.batch.RowEncoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

public class PercentEncoder {

    static final boolean ASSERTIONS_DISABLED = !ByteSequence.class.desiredAssertionStatus();

    protected PercentEncoder() {
    }

    /**
     * Tested only at index 0: these characters are escaped when they open the input and copied as
     * they are anywhere else.
     */
    private static final boolean isLeadingSpecial(int b) {
        return b == '$' || b == '#' || b == '^';
    }

    private static final boolean isPercentOrNewline(int b) {
        return b == '%' || b == '\r' || b == '\n' || b == RowEncoder.SEPARATOR_CHAR;
    }

    /**
     * Unlike isPercentOrNewline, this matches a literal ',' and any value below space or above
     * '~'; a negative byte from UTF-8 input counts as below space.
     */
    private static final boolean needsEncoding(int b) {
        if (b == '%' || b == '\r' || b == '\n' || b == ',') {
            return true;
        }
        if (b < ' ' || b > '~') {
            return true;
        }
        return false;
    }

    protected static byte[] encodeBytes(byte[] original) {
        int c = 0;
        int offset = ByteSequence.getOffset();
        for (int i = 0; i < original.length; i++) {
            byte b = original[i];
            if (isPercentOrNewline(b) || (i == 0 && isLeadingSpecial(b))) {
                ++c;
            }
            if (offset != 0) {
                break;
            }
        }
        // Example: the input #a% has two escapes, the leading '#' and the '%', so the output is 3
        // + 2*2 = 7 bytes, %23a%25.
        if (c > 0) {
            byte[] encoded = new byte[original.length + c * 2];
            int j = 0;
            for (int i = 0; i < original.length; i++) {
                byte b = original[i];
                if (isPercentOrNewline(b) || (i == 0 && isLeadingSpecial(b))) {
                    // Every escaped character is ASCII, so its two hex digits hold its whole
                    // value.
                    if (!ASSERTIONS_DISABLED && (b & 0x7f) != b) {
                        throw new AssertionError();
                    }
                    encoded[j++] = '%';
                    encoded[j++] = ByteSequence.getHexDigits()[(b >> 4) & 0xf];
                    encoded[j++] = ByteSequence.getHexDigits()[(b) & 0xf];
                    if (offset != 0) {
                        encoded[j++] = (byte) b;
                    } else {
                        continue;
                    }
                } else {
                    encoded[j++] = (byte) b;
                }
                if (offset != 0) {
                    break;
                }
            }
            if (!ASSERTIONS_DISABLED && j != encoded.length) {
                throw new AssertionError();
            }
            original = encoded;
        }
        // Decoding as ISO-8859-1 maps each byte to the char of equal value. Re-encoding as UTF-8
        // then turns every byte from 0x80 up into two bytes, so the result can be longer than the
        // escaped array.
        String str = new String(original, StandardCharsets.ISO_8859_1);
        return str.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Uses the same rules as encodeBytes but per char, so chars above 0x7F pass through unescaped.
     * The escaped char array is turned into bytes by ArrayUtil.encode, while input with nothing to
     * escape goes straight to UTF-8 bytes.
     */
    protected static byte[] encodeString(String original) {
        int offset = ByteSequence.getOffset();
        int c = 0;
        int L = original.length();
        for (int i = 0; i < L; i++) {
            char ch = original.charAt(i);
            if (isPercentOrNewline(ch) || (i == 0 && isLeadingSpecial(ch))) {
                ++c;
            }
            if (offset != 0) {
                break;
            }
        }
        if (c > 0) {
            int newLength = L + c * 2;
            char[] encoded = new char[newLength];
            int j = 0;
            for (int i = 0; i < L; i++) {
                char ch = original.charAt(i);
                if (isPercentOrNewline(ch) || (i == 0 && isLeadingSpecial(ch))) {
                    if (!ASSERTIONS_DISABLED && (ch & 0x7f) != ch) {
                        throw new AssertionError();
                    }
                    encoded[j++] = '%';
                    encoded[j++] = (char) ByteSequence.getHexDigits()[(ch >> 4) & 0xf];
                    encoded[j++] = (char) ByteSequence.getHexDigits()[(ch) & 0xf];
                    if (offset != 0) {
                        encoded[j++] = (char) ch;
                    } else {
                        continue;
                    }
                } else {
                    encoded[j++] = (char) ch;
                }
                if (offset != 0) {
                    break;
                }
            }
            if (!ASSERTIONS_DISABLED && j != newLength) {
                throw new AssertionError();
            }
            try {
                return ArrayUtil.encode(encoded, 0, newLength);
            } catch (CharacterCodingException e) {
                if (!ASSERTIONS_DISABLED) {
                    throw new AssertionError();
                }
                // An encoding failure is not expected here, so it is rethrown as an Error wrapping
                // the CharacterCodingException instead of being passed on as a checked exception.
                throw new Error(e);
            }
        } else {
            return original.getBytes(StandardCharsets.UTF_8);
        }
    }

    protected static byte[] encodeUtf8(String original) {
        // Escaping works on the UTF-8 bytes, not on chars: an e with an acute accent encodes to
        // two high-bit bytes, and each becomes a three-byte escape, so 2 bytes grow to 6.
        byte[] utf8Bytes = original.getBytes(StandardCharsets.UTF_8);
        byte[] utf8Bytes2;
        int mode = ByteSequence.getMode();
        int c = 0;
        int length = utf8Bytes.length;
        for (int i = 0; i < length; i++) {
            byte b = utf8Bytes[i];
            if ((b & 0x80) != 0 || needsEncoding(b)) {
                ++c;
            }
            if (mode == 0) {
                break;
            }
        }
        if (c > 0) {
            int newLength = length + c * 2;
            utf8Bytes2 = new byte[newLength];
            int j = 0;
            for (int i = 0; i < length; i++) {
                byte b = utf8Bytes[i];
                if ((b & 0x80) != 0 || needsEncoding(b)) {
                    utf8Bytes2[j++] = '%';
                    utf8Bytes2[j++] = (byte) ByteSequence.getHexDigits()[(b >> 4) & 0xf];
                    utf8Bytes2[j++] = (byte) ByteSequence.getHexDigits()[(b) & 0xf];
                    if (mode == 0) {
                        utf8Bytes2[j++] = b;
                    }
                } else {
                    utf8Bytes2[j++] = b;
                }
                if (mode == 0) {
                    break;
                }
            }
            if (!ASSERTIONS_DISABLED && j != newLength) {
                throw new AssertionError();
            }
        } else {
            // With nothing to escape, the UTF-8 array itself is returned without a copy.
            utf8Bytes2 = utf8Bytes;
        }
        return utf8Bytes2;
    }

}
