/*
 * Base for handlers whose onError receives a RuntimeException and an Error, keeping the
 * SimpleEvent passed at construction.
 */
package com.soldanor.l.util;

public abstract class ErrorHandler {
    final SimpleEvent context;

    public ErrorHandler(SimpleEvent context) {
        this.context = context;
    }

    public abstract void onError(RuntimeException exception, Error error);

    public final SimpleEvent getContext() {
        return this.context;
    }
}
