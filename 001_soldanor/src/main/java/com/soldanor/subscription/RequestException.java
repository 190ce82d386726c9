package com.soldanor.subscription;

import com.soldanor.init.BaseException;

/** A subscription refused, with the code the client is told. */
public class RequestException extends BaseException {
    private final ErrorCode errorCode;

    public RequestException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
