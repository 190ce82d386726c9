package com.soldanor.session;

import com.soldanor.util.ValueHolder;

/** The credentials a client's request runs with: its user and secret (both null for the anonymous user). */
public class RequestState {
    /** No credentials given: the anonymous user. */
    public static final RequestState DEFAULT = new RequestState(null, null, null, null);

    /** The request asks to run as the anonymous user. */
    public static final RequestState PRESET = new RequestState(null, null, null, null);

    public final String user;

    public final ValueHolder secret;

    /** The text the secret was read from, and who vouches for the credentials (null: nobody). */
    public final String token;

    public final Object principal;

    public RequestState(String user, ValueHolder secret, String token, Object principal) {
        this.user = user;
        this.secret = secret;
        this.token = token;
        this.principal = principal;
    }
}
