package com.soldanor.session;

/** The access a client's request is given: the values it may hand in, and the credentials it runs with. */
public final class SimpleAccessLevel {
    /** Any value is taken as it is. */
    public static final SimpleAccessLevel ANY = new SimpleAccessLevel();

    private SimpleAccessLevel() {
    }

    /** The request runs with these credentials from now on. */
    public static void apply(ClientContext.Request request, RequestState credentials) {
        request.setCredentials(credentials);
    }
}
