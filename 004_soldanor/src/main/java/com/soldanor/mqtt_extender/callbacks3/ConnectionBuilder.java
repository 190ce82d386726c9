/*
 * Fluent builder contract: withAuth and withWill each return a builder so calls can be chained,
 * and build yields a Registry.
 */
package com.soldanor.mqtt_extender.callbacks3;

import com.soldanor.mqtt_client.Registry;
import com.soldanor.mqtt_client.transport.ResponseCallback;
import com.soldanor.mqtt_client.transport.pool.PacketHandler;

public interface ConnectionBuilder {

  public abstract ConnectionBuilder withAuth(PacketHandler handler);

  public abstract ConnectionBuilder withWill(ResponseCallback responseCallback);

  public abstract Registry build();
}
