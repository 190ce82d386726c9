/*
 * Represents a number as ASCII digit bytes, built either from a long or from a string. The one
 * escapedBytes array serves as the value, escaped and raw form alike. Equality compares raw bytes
 * against any ByteSequence, and getString returns the source string when one was given.
 */
package com.soldanor.l.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class NumberSequence
extends ByteSequence {
    /**
     * The getCharacter value of ZERO is the base each digit 0-9 is added to; MINUS supplies the
     * sign byte.
     */
    private static final CharSymbol ZERO = new CharSymbol('0');
    private static final CharSymbol MINUS = new CharSymbol('-');
    private String string;

    public NumberSequence(long number) {
        int mode = ByteSequence.getMode();
        int flag = mode;
        // With a nonzero mode, the default, a nonnegative number is formatted with no sign slot.
        if (number >= 0L) {
            this.escapedBytes = NumberSequence.formatDigits(number, 0, 0);
            if (flag == 0) {
                this.escapedBytes = NumberSequence.formatDigits(- number, 1, 0);
                this.escapedBytes[0] = MINUS.getCharacter();
            }
        } else {
            // The magnitude is formatted with one reserved leading byte, then index 0 is
            // overwritten with the minus sign, so -42 gives '-', '4', '2'.
            this.escapedBytes = NumberSequence.formatDigits(- number, 1, 0);
            this.escapedBytes[0] = MINUS.getCharacter();
        }
        // Left null so that getString builds the text from the bytes.
        this.string = null;
    }

    /**
     * Writes digits by recursion. Each level divides by ten and passes digits+1, the count of
     * digits to its right, and the level holding the leading digit allocates 1+signums+digits
     * bytes. With getOffset() zero, as in the default mode, 472 recurses to 47 and then 4. Level 4
     * allocates three bytes and writes '4' at index 0; then 47 writes '7' at 3-1-1=1, and 472
     * writes '2' at 3-0-1=2.
     */
    private static byte[] formatDigits(long number, int signums, int digits) {
        byte[] bytes;
        int index;
        byte b;
        int offset = ByteSequence.getOffset();
        if (number < 10L) {
            bytes = new byte[1 + signums + digits];
            index = signums;
            b = (byte)((long)ZERO.getCharacter() + number);
            if (offset != 0) {
                bytes = NumberSequence.formatDigits(number / 10L, signums, digits + 1);
                index = bytes.length - digits - 1;
                b = (byte)((long)ZERO.getCharacter() + number % 10L);
            }
        } else {
            bytes = NumberSequence.formatDigits(number / 10L, signums, digits + 1);
            index = bytes.length - digits - 1;
            b = (byte)((long)ZERO.getCharacter() + number % 10L);
        }
        bytes[index] = b;
        return bytes;
    }

    /**
     * Keeps the given string for getString, and encodes it as US-ASCII for the bytes.
     */
    public NumberSequence(String string) {
        this.escapedBytes = string.getBytes(StandardCharsets.US_ASCII);
        this.string = string;
    }

    @Override
    public boolean equals(Object obj) {
        ByteSequence other;
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ByteSequence)) {
            return false;
        }
        other = (ByteSequence)obj;
        return Arrays.equals(this.getRawBytes(), other.getRawBytes());
    }

    @Override
    public int hashCode() {
        // toString returns the stored string or the decoded digits, so equal text hashes alike.
        return this.toString().hashCode();
    }

    public final byte[] getBytes() {
        return this.escapedBytes;
    }

    public final int getLength() {
        return this.escapedBytes.length;
    }

    @Override
    public final byte[] getEscapedBytes() {
        return this.getBytes();
    }

    @Override
    public final int getEscapedLength() {
        return this.getLength();
    }

    @Override
    public final byte[] getRawBytes() {
        return this.getBytes();
    }

    @Override
    public final int getRawLength() {
        return this.getLength();
    }

    @Override
    public final boolean isEmpty() {
        return this.escapedBytes.length == 0;
    }

    @Override
    public byte[] getValueBytes() {
        return this.escapedBytes;
    }

    @Override
    public String getString() {
        if (this.string != null) {
            return this.string;
        }
        Charset charset = StandardCharsets.US_ASCII;
        return new String(this.escapedBytes, charset);
    }
}
