/*
 * Static factories for the ssl read and write results, each passing its flags unchanged to the
 * public constructor.
 */
package com.soldanor.net.channel.ssl;

import com.soldanor.net.channel.result.ReadStatus;

public final class Results {

    private Results() {
    }

    public static ReadResult readResult(boolean closed, boolean overrun, ReadStatus status) {
        return new ReadResult(closed, overrun, status);
    }

    public static WriteResult writeResult(boolean closed, boolean consumed, boolean produced, boolean close) {
        return new WriteResult(closed, consumed, produced, close);
    }
}
