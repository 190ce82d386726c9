package com.soldanor.mpn;

import com.soldanor.subscription.ErrorCode;

/**
 * An MPN request refused for a reason the client is told through its error code.
 */
public class MpnException extends Exception {

    private final ErrorCode errorCode;

    public MpnException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
