/*
 * Async task that opens the handler's connection through its channel manager with the handler's
 * host, port and SSL engine, handing the callback on.
 */
package com.soldanor.mqtt_client.internal.io;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.AsyncTask;

class ConnectAction implements AsyncTask<Void> {

    final SslConnection handler;

    ConnectAction(SslConnection handler) {
        this.handler = handler;
    }

    @Override
    public void execute(AsyncCallback<Void> callback) throws Throwable {
        SslConnection.channelManager(handler).connect(handler.getHost(), handler.getPort(), SslConnection.sslEngine(handler), callback);
        // Set only after connect returns; if connect throws, the flag stays unset.
        SslConnection.setConnected(handler, true);
    }
}
