package com.soldanor.session;

import com.soldanor.session2.buffer.SessionBuffer;
import com.soldanor.session2.buffer.Subscription;
import com.soldanor.util.ValueHolder;

/**
 * The credentials a client's request runs with: its user and secret (both null for the anonymous user).
 * As an entry of the registry of sessions: the session, the buffer the requests on it hold, how many hold
 * it (-1 once it expired) and how many times it was taken up again after nobody held it.
 */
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

    final Subscription source;
    final SessionBuffer buffer = new SessionBuffer();
    int batchCount;
    int level;
    long flushedAt;
    long createdAt = System.currentTimeMillis();

    RequestState(Subscription source) {
        this(null, null, null, null, source);
    }

    public RequestState(String user, ValueHolder secret, String token, Object principal) {
        this(user, secret, token, principal, null);
    }

    private RequestState(String user, ValueHolder secret, String token, Object principal, Subscription source) {
        this.source = source;
        this.user = user;
        this.secret = secret;
        this.token = token;
        this.principal = principal;
    }
}
