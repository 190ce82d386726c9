package com.soldanor.binding.registry;

import com.soldanor.init.BaseException;

/** A subscription that could not be bound to its data adapter. */
public class BindingException extends BaseException {
    public BindingException(String message) {
        super(message);
    }
}
