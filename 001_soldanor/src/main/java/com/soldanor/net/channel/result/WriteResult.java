/*
 * Takes the ssl WriteResult's four flags unchanged and is built through Results.write.
 */
package com.soldanor.net.channel.result;

public class WriteResult extends com.soldanor.net.channel.ssl.WriteResult {

    WriteResult(boolean closed, boolean consumed, boolean produced, boolean close) {
        super(closed, consumed, produced, close);
    }
}
