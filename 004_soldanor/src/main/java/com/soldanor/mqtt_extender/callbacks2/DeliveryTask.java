package com.soldanor.mqtt_extender.callbacks2;

/**
 * A {@link Runnable} which creates an {@link Envelope} and dispatches it through the client.
 * 
 */
class DeliveryTask implements Runnable {
    
    final Object data;
    final Object deliveryData;
    
    final MqttClient client;

    /**
     * @param client
     *            The _MqttClient_ for which the _Envelope_ will be created.
     * @param data
     *            The data to assign to the _Envelope_.
     * @param deliveryData
     *            The delivery data to assign to the _Envelope_.
     */
    DeliveryTask(MqttClient client, Object data, Object deliveryData) {
        
        this.client = client;
        this.data = data;
        this.deliveryData = deliveryData;
    }

    @Override
    public void run() {

        Envelope envel = new Envelope(client, data, deliveryData);
        MqttClient.dispatch(client, envel);
    }
    
}
