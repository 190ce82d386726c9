/*
 * A transfer outcome carrying the ssl ReadResult's closed, overrun and status values, built
 * through Results.transfer.
 */
package com.soldanor.net.channel.result;

import com.soldanor.net.channel.ssl.ReadResult;

public class TransferResult extends ReadResult {

    TransferResult(boolean closed, boolean overrun, ReadStatus status) {
        super(closed, overrun, status);
    }
}
