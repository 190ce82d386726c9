package com.soldanor.session2;

import com.soldanor.init.BaseException;

/** A request a session cannot carry out in its state. */
public class ControllerException extends BaseException {
    public ControllerException(String message) {
        super(message);
    }
}
