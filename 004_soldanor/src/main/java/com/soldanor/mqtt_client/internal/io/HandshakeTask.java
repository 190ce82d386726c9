/*
 * Runnable that starts the SSL handshake on the stored connection with the stored listener and
 * callback, so the start of the handshake runs on whichever thread executes this task.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.buffer.ChannelListener;
import com.soldanor.mqtt_client.internal.async.AsyncCallback;

class HandshakeTask implements Runnable {

    final SslConnection handler;
    final ChannelListener action;
    final AsyncCallback callback;

    HandshakeTask(SslConnection handler, ChannelListener action, AsyncCallback callback) {
        this.handler = handler;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void run() {
        SslConnection.startHandshake(handler, action, callback);
    }
}
