package com.soldanor.session2;

/** The stream a request was to be answered on has ended: the request is done. */
public class Shutdown extends RuntimeException {
    public Shutdown(String message) {
        super(message);
    }
}
