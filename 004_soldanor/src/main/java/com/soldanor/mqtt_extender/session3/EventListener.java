/*
 * Receives an event as JSON text together with its status.
 */
package com.soldanor.mqtt_extender.session3;

public interface EventListener {
	public void onEvent(String dataJson, EventStatus status);
}
