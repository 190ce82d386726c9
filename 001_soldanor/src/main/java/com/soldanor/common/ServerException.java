package com.soldanor.common;

/** The server failure (see com.soldanor.init.ServerException) under the name subscriptions use. */
public class ServerException extends com.soldanor.init.ServerException {
    public ServerException(String message) {
        super(message);
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
