package com.soldanor.request;

import com.soldanor.f.listen.ProtocolException;

/** A client's request that is malformed or not allowed as it is. */
public class BadRequestException extends ProtocolException {
    public BadRequestException(String message) {
        super(message);
    }
}
