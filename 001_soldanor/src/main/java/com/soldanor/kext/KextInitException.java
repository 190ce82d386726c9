package com.soldanor.kext;

/**
 * Thrown by a KEXT's init when it cannot start; the server then does not start.
 */
public class KextInitException extends Exception {

    public KextInitException(String message) {
        super(message);
    }
}
