package com.soldanor.client;

/** The reasons a client's request for a session is refused, with the status codes the client is told. */
public final class RequestModes {
    private RequestModes() {
    }

    /** Credentials with an empty password. */
    public static final RequestMode EMPTY_CREDENTIALS = new RequestMode(401, "empty password");

    public static final RequestMode BAD_CREDENTIALS = new RequestMode(401, "wrong user or password");

    public static final RequestMode NOT_PERMITTED = new RequestMode(403, "not permitted");

    /** The session could not be set up on the server's side. */
    public static final RequestMode ADAPTER_FAILURE = new RequestMode(500, "session setup failed");
}
