/*
 * An exception that carries only a message, built on BaseException.
 */
package com.soldanor.http;

import com.soldanor.init.BaseException;

class ProtocolException extends BaseException {
    public ProtocolException(String message) {
        super(message);
    } 
}
