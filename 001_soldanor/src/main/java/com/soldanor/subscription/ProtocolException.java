package com.soldanor.subscription;

import com.soldanor.init.BaseException;

/** A subscription request that breaks the protocol (a wrong mode, a malformed parameter). */
public class ProtocolException extends BaseException {
    public ProtocolException(String message) {
        super(message);
    }
}
