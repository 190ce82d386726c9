/*
 * Listener contract for a client's lifecycle changes, errors and incoming traffic. All eleven
 * methods return void, so implementers cannot report results back through them.
 */
package com.soldanor.mqtt_extender.session3;

/**
 * 
 * Standard Client implementation Callbacks
 *
 */
public interface ClientCallbacks {
	void onStatus(int new_state);
	void onError(String MQTTDescription);
	void onConnect();
	void onReconnect();
	void onClose();
	void onDisconnect(String DisconnectMessage);
	void onUpdate(String clientId, String param);
	void onNotify(String notifyString, String from);
	void onMessage(String topic, String payload, boolean retain);
	void onSubscribed(String MQTTDescription, boolean requestAck);
	void onReset();
}
