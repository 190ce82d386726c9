package com.soldanor.request.body;

import com.soldanor.f.listen.ProtocolException;

/** A client's request whose body can not be read. */
public class BodyException extends ProtocolException {
    public BodyException(String message) {
        super(message);
    }
}
