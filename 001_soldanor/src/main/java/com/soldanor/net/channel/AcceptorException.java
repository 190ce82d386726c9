package com.soldanor.net.channel;

/** The accept loop of a listener cannot go on. */
class AcceptorException extends Exception {

    final int code;

    AcceptorException(int code) {
        super("listener failure " + code);
        this.code = code;
    }
}
