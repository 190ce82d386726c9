/*
 * Carries a client error built from a message, a cause, or both.
 */
package com.soldanor.client;

import com.soldanor.init.BaseException;

public class ClientException extends BaseException {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        // Reads the cause's message, so a null cause throws NullPointerException.
        super(cause.getMessage(), cause);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }

}
