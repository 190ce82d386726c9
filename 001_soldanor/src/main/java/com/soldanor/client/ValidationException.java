/*
 * An exception that passes a caller-supplied message straight to BaseException.
 */
package com.soldanor.client;

import com.soldanor.init.BaseException;

public class ValidationException extends BaseException {

    public ValidationException(String message) {
        super(message);
    }

}
