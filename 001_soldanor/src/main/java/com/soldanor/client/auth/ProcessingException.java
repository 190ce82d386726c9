package com.soldanor.client.auth;

import com.soldanor.init.BaseException;

/**
 * A request the client is not authorized for: it is answered 401, with the message as the body.
 */
public class ProcessingException extends BaseException {

    public ProcessingException(String message) {
        super(message);
    }
}
