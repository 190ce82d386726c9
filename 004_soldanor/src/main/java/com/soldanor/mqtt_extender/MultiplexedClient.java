/*
 * A Registry that passes its ping, no-activity and disconnect timeouts to the superclass, keeps a
 * status-listener multiplexer, and makes each new connector an MqttConnectorImpl bound to itself.
 */
package com.soldanor.mqtt_extender;

import com.soldanor.kext.KextMultiplexer;
import com.soldanor.mqtt_client.Registry;
import com.soldanor.mqtt_client.client.Connector;
import com.soldanor.mqtt_client.client.StatusListener;

class MultiplexedClient extends Registry {

    private final KextMultiplexer<StatusListener> multiplexer;

    MultiplexedClient(KextMultiplexer<StatusListener> multiplexer, int pingTimeout, int noActivityTimeout, int disconnectTimeout) {
        super(pingTimeout, noActivityTimeout, disconnectTimeout);
        this.multiplexer  = multiplexer;
    }

    @Override
    protected Connector createConnector() {
        return new MqttConnectorImpl(this);
    }

    /**
     * Static accessor that returns the multiplexer as a raw KextMultiplexer type.
     */
    static KextMultiplexer getMultiplexer(MultiplexedClient multiplexedClient) {
        return multiplexedClient.multiplexer;
    }

}
