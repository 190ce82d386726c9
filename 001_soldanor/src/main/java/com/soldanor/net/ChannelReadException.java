package com.soldanor.net;

/** Reading the proxy header from a connection could not be completed. */
public class ChannelReadException extends Exception {

    public ChannelReadException(String message) {
        super(message);
    }
}
