/*
 * Holds one byte array, passing ownership in through the ByteBuffer constructor or setData and out
 * through takeData.
 */
package com.soldanor.l.util;

import java.nio.ByteBuffer;

public class ByteHolder {

    private byte[] data;

    public ByteHolder(ByteBuffer buf) {
        this.data = new byte[buf.remaining()];
        buf.get(data);
    }

    public ByteHolder() {
        this.data = null;
    }

    public void setData(byte[] data) {
        assert this.data == null;
        this.data = data;
    }

    public byte[] takeData() {
        assert this.data != null;
        byte[] ret = this.data;
        // Clearing the field lets setData be called again after the take.
        this.data = null;
        return ret;
    }

}
