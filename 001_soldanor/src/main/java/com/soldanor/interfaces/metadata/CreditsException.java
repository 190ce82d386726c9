package com.soldanor.interfaces.metadata;

/**
 * Thrown when a client's request is refused; carries the code and message sent to the client.
 */
public class CreditsException extends Exception {
    private final int clientErrorCode;
    private final String clientErrorMsg;

    public CreditsException(int clientErrorCode, String message, String clientErrorMsg) {
        super(message);
        this.clientErrorCode = clientErrorCode;
        this.clientErrorMsg = clientErrorMsg;
    }

    public int getClientErrorCode() {
        return clientErrorCode;
    }

    public String getClientErrorMsg() {
        return clientErrorMsg;
    }
}
