/*
 * Defines the common contract for byte sequences that expose value, escaped and percent-encoded
 * (raw) forms, with cache fields that subclasses fill. Static helpers escape or percent-encode a
 * string. A static mode value, set at class initialization, selects what getOffset returns, and
 * other classes consult it. toString is final and returns getString, and several subclasses hash
 * through it.
 */
package com.soldanor.l.util;

import java.nio.charset.StandardCharsets;

public abstract class ByteSequence {
    /**
     * The escaped bytes.
     */
    protected byte[] escapedBytes = null;
    
    /**
     * The raw bytes.
     */
    protected byte[] rawBytes = null;
    /**
     * The static initializer fills this with uppercase hexadecimal digit characters: 0-9 at
     * indices 0-9 and A-F at indices 10-15.
     */
    private static final byte[] HEX_DIGITS = new byte[16];
    public static final byte[] ESCAPED_SOLIDUS = new byte[]{92, 117, 48, 48, 50, 70};
    public static final byte[] ESCAPED_AMPERSAND = new byte[]{92, 117, 48, 48, 50, 54};
    public static final String HASH = "#";
    public static final String DOLLAR = "$";
    static final boolean assertionsDisabled = !ByteSequence.class.desiredAssertionStatus();
    private static int mode;

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract int hashCode();

    public static String escape(String value) {
        if (!(assertionsDisabled || value != null)) {
            throw new AssertionError();
        }
        // Passes false to escapeString, whereas StringSequence passes true for its cached escaped
        // bytes.
        byte[] bytes = ValueEscaper.escapeString(value, false);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static String encode(String value) {
        if (!(assertionsDisabled || value != null)) {
            throw new AssertionError();
        }
        byte[] bytes = PercentEncoder.encodeUtf8(value);
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * Forces the percent-encoded bytes to be computed and cached ahead of use.
     */
    public void prepare() {
        this.getRawBytes();
    }

    public abstract byte[] getEscapedBytes();

    public int getEscapedLength() {
        return this.getEscapedBytes().length;
    }

    public abstract byte[] getRawBytes();

    public int getRawLength() {
        return this.getRawBytes().length;
    }

    public abstract boolean isEmpty();

    public abstract byte[] getValueBytes();

    public abstract String getString();

    @Override
    public final String toString() {
        return this.getString();
    }

    static byte[] getHexDigits() {
        return HEX_DIGITS;
    }

    public static void setMode(int mode) {
        ByteSequence.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int getOffset() {
        // Mode zero gives 5; any other mode gives 0.
        if (ByteSequence.getMode() == 0) {
            return 5;
        }
        return 0;
    }

    static {
        // The static field starts at zero, so initialization sets the mode to 63. From then on
        // getOffset returns 0 unless setMode(0) is called later.
        if (ByteSequence.getMode() == 0) {
            ByteSequence.setMode(63);
        }
        int i = 0;
        while (i <= 9) {
            ByteSequence.getHexDigits()[i] = (byte)(48 + i);
            ++i;
        }
        i = 10;
        while (i < 16) {
            ByteSequence.getHexDigits()[i] = (byte)(65 + (i - 10));
            ++i;
        }
    }
}
