package com.soldanor.mqtt_client.dispatch;

public interface HandlerProvider {

    /**
     * Return a packet handler
     * 
     * @return a packet handler
     */
    PacketHandler getHandler();

}
