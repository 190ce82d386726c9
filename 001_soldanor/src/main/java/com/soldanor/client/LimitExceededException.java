package com.soldanor.client;


/** A client's request beyond a limit the server keeps. */
public class LimitExceededException extends Exception {
    public LimitExceededException(String message) {
        super(message);
    }
}
