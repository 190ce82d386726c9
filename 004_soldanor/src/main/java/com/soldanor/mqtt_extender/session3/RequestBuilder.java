/*
 * Fluent builder of a ReaderThread. The with-methods return a builder, so the provider and binder
 * settings chain before build.
 */
package com.soldanor.mqtt_extender.session3;

import com.soldanor.mqtt_client.ReaderThread;
import com.soldanor.mqtt_client.transport.ConnectionBinder;
import com.soldanor.mqtt_client.transport.pool.HandlerProvider;

public interface RequestBuilder {
	public RequestBuilder withHeader(HandlerProvider provider);
	
	public RequestBuilder withListener(ConnectionBinder binder);

	public ReaderThread build();
}
