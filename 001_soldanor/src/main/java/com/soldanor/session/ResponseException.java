package com.soldanor.session;

/** A request that could not be answered: the failure it met once its answer had gone out. */
public class ResponseException extends Exception {
    public ResponseException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
