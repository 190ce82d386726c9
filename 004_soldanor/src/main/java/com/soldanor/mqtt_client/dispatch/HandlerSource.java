package com.soldanor.mqtt_client.dispatch;

public interface HandlerSource {

    /**
     * Returns a handler for received packets
     * 
     * @return a handler for received packets
     */
    HandlerProvider getReceiveSource();

    /**
     * Returns a handler for packets to be sent
     * 
     * @return a handler for packets to be sent
     */
    HandlerProvider getSendSource();

}
