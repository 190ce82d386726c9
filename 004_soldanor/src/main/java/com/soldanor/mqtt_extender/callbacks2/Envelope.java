package com.soldanor.mqtt_extender.callbacks2;

/**
 * Holds a payload together with its delivery data.
 * 
 */
class Envelope {

    private Object payload;

    private Object topic;

    final MqttClient client;

    /**
     * 
     * @param owner
     *            A reference to the MQTT connection.
     * @param payload
     *            The payload data.
     * @param deliveryData
     *            The delivery data.
     */
    public Envelope(MqttClient owner, Object payload, Object deliveryData) {
        
        this.client = owner;
        this.payload = payload;
        this.topic = deliveryData;
    }

    /**
     * Returns the payload.
     */
    public Object getPayload() {

        return this.payload;
    }

    /**
     * Returns the delivery data.
     */
    public Object getTopic() {

        return this.topic;
    }
}
