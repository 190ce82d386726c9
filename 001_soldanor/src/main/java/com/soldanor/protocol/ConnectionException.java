package com.soldanor.protocol;

import com.soldanor.init.BaseException;

/** A connection that could not be opened. */
public class ConnectionException extends BaseException {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
