package com.soldanor.f.batch;

/**
 * Rows of field values written one after the other, the values parted by SEPARATOR_CHAR; a value
 * holding it is written percent-encoded.
 */
public final class RowEncoder {
    public static final char SEPARATOR_CHAR = '|';

    private RowEncoder() {
    }
}
