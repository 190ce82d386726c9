package com.soldanor.request.auth;

import com.soldanor.client.access.AccessException;

/** A client's user could not be authenticated. */
public class AuthException extends AccessException {
    public AuthException(String message) {
        super(message);
    }
}
