package com.soldanor.binding.registry;

/** A subscription bound to a data adapter that is not in a state to take it. */
public class BindingStateException extends BindingException {
    public BindingStateException(String message) {
        super(message);
    }
}
