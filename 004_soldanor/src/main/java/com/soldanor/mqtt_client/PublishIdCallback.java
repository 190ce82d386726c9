/*
 * For each id, asks the parent's client to publish under the parent's label with a
 * ConnectAckHandler tied to this callback. The iteration completes at once, without waiting for
 * that publish.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.internal.async.AsyncCallback;
import com.soldanor.mqtt_client.internal.async.Callback;

import java.util.concurrent.CountDownLatch;

public class PublishIdCallback implements Callback<Integer> {

    final CountDownLatch latch;
    final LatchedParallelTask parent;

    PublishIdCallback(LatchedParallelTask parent, CountDownLatch latch) {
        this.parent = parent;
        this.latch = latch;
    }

    @Override
    public void call(Integer packetId, AsyncCallback<Void> callback)
        throws Throwable {
        parent.client.requestPublish(packetId, new ConnectAckHandler(this, callback), parent.label);
        callback.complete(null);
    }
}
