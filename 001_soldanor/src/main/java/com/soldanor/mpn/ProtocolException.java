package com.soldanor.mpn;

import com.soldanor.subscription.ErrorCode;

/**
 * An MPN request that breaks the protocol's rules (unknown device, value too long, ...).
 */
public class ProtocolException extends MpnException {

    public ProtocolException(String message) {
        super(message, null);
    }

    public ProtocolException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }
}
