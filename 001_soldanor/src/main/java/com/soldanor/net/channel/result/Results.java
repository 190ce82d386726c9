/*
 * Static factories for this package's result types, whose constructors are package-private, so
 * code outside the package builds them here. Transfer and write results pass their flags up to the
 * ssl package's result classes through inheritance.
 */
package com.soldanor.net.channel.result;

import com.soldanor.net.channel.BufferHandle;

public final class Results {

    private Results() {
    }

    public static ReadResult read(BufferHandle buffer, ReadStatus status) {
        return new ReadResult(buffer, status);
    }

    public static ReadStatus status(boolean shutdown, boolean send, boolean close, boolean finished) {
        return new ReadStatus(shutdown, send, close, finished);
    }

    public static TransferResult transfer(boolean closed, boolean overrun, ReadStatus status) {
        return new TransferResult(closed, overrun, status);
    }

    public static WriteResult write(boolean closed, boolean consumed, boolean produced, boolean close) {
        return new WriteResult(closed, consumed, produced, close);
    }
}
