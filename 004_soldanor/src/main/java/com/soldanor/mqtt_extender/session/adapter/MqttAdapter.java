package com.soldanor.mqtt_extender.session.adapter;

import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.QoS;

import com.soldanor.mqtt_client.SubscribeOnConnectListener;
import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttMessage;
import cool.mqtt.hooks.MqttSubscription;

/**
 * Adapts the client classes to the hook interfaces.
 */
public class MqttAdapter {

	/**
	 * Not instantiable.
	 */
	private MqttAdapter() {
	}

	/**
	 * Makes an instance of the connection options class.
	 */
	public static MqttConnectOptions createConnectOptions(SubscribeOnConnectListener listener) {
		return new ClientConnection(listener);
	}

	/**
	 * Wraps a client message as a hook message.
	 */
	public static MqttMessage toMqttMessage(final Message message) {
		return new WrappedMessage(message);
	}

	/**
	 * Converts a hook message to a client message; a null message gives null.
	 */
	public static Message toMessage(final MqttMessage message) {
		try {
			return message == null ? null : new Message(message.getTopicName(), message.getApplicationMessage(), QoS.fromValue(message.getQos().getValue()), message.isRetained());
		} catch (ProtocolException e) {
			throw new RuntimeException(errorText, e);
		}
	}
	
	/**
	 * Creates an instance of topic subscription.
	 * 
	 * @param topicFilter the topic filter
	 * @param requestQos the requested QoS
	 */
	public static MqttSubscription createSubscription(final String topicFilter, final QoS requestQos) {
		return new TopicSubscription(topicFilter, requestQos);
	}

    /**
     * Message of the exception thrown when a message cannot be converted.
     */
	private final static String errorText = "".intern();
}
