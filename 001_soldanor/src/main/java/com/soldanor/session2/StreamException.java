package com.soldanor.session2;


/** A failure of a session's stream: the engine that sends its updates. */
public class StreamException extends Exception {
    public StreamException(String message) {
        super(message);
    }
}
