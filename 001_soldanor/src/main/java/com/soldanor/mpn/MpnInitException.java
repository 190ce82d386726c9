/*
 * Checked exception for an MPN module that fails to start, carrying a message, a cause, or both.
 */
package com.soldanor.mpn;

/**
 * The MPN module could not start.
 */
public class MpnInitException extends Exception {

    public MpnInitException(String message) {
        super(message);
    }

    public MpnInitException(String message, Throwable cause) {
        super(message, cause);
    }

    public MpnInitException(Throwable cause) {
        super(cause);
    }
}
