package com.soldanor.session2;

import com.soldanor.init.BaseException;

/** A request of a session that failed. */
public class RequestException extends BaseException {
    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
