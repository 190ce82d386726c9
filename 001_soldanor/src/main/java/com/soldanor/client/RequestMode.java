package com.soldanor.client;

/**
 * Why a client's request is refused, as the client is told: a status code, a name, and the failure
 * behind it if there is one (see {@link RequestModes}).
 */
public final class RequestMode {
    public final int status;

    public final String name;

    public final Throwable cause;

    public RequestMode(int status, String name) {
        this(status, name, null);
    }

    private RequestMode(int status, String name, Throwable cause) {
        this.status = status;
        this.name = name;
        this.cause = cause;
    }

    /** This mode as the reason a refusal gives. */
    public RequestMode toReason() {
        return this;
    }

    /** The same reason, with the failure behind it. */
    public RequestMode withCause(Throwable cause) {
        return new RequestMode(status, name, cause);
    }

    @Override
    public String toString() {
        return cause == null ? name : name + " (" + cause.getMessage() + ")";
    }
}
