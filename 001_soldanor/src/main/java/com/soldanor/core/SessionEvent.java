package com.soldanor.core;

import com.soldanor.util.SafeString;

/** A client's request that the metadata adapter refused: the user, and the code and message the client is told. */
public class SessionEvent extends Exception {
    private final SafeString user;
    private final int clientCode;
    private final String clientMessage;

    public SessionEvent(SafeString user, String message, int clientCode, String clientMessage) {
        super(message);
        this.user = user;
        this.clientCode = clientCode;
        this.clientMessage = clientMessage;
    }
}
