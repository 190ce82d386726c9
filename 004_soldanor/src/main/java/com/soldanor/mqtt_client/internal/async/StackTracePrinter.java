/*
 * Error handler that prints the stack trace of each reported throwable.
 */
package com.soldanor.mqtt_client.internal.async;

final class StackTracePrinter implements ErrorHandler {
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }
}
