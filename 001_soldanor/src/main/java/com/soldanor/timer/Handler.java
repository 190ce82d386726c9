/*
 * Callback interface with a single no-argument, no-result handle method.
 */
package com.soldanor.timer;

public interface Handler {
    void handle();
}
