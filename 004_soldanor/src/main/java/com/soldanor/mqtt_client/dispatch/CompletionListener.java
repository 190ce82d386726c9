package com.soldanor.mqtt_client.dispatch;

import com.soldanor.mqtt_client.client.StatusListener;

public interface CompletionListener {

    /**
     * Called when a stage completes successfully
     */
    void onSuccess();

    /**
     * Called when a stage completes on error
     */
    void onFailure(StatusListener connection);

}
