package com.soldanor.core;

/** A request that breaks the protocol; tells the name of the request, when known. */
public class ProtocolException extends CoreException {
    private final String requestName;

    public ProtocolException(String message) {
        this(null, message, null);
    }

    protected ProtocolException(String requestName, String message, Throwable cause) {
        super(message, cause);
        this.requestName = requestName;
    }

    /** The name of the request, or null. */
    public String getRequestName() {
        return requestName;
    }
}
