/*
 * Receives the outcome of a pipeline step: a finished value or a failure.
 */
package com.soldanor.mqtt_client.internal.async;

interface ResultReceiver {
    void complete(Object value);

    void fail(Throwable error);
}
