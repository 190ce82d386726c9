/*
 * Static helpers convert between the client library's types and the cool.mqtt.hooks interfaces.
 * Connect options, received messages and subscriptions become hook wrappers (ConnectOptions,
 * PublishedMessage, TopicSubscription), and hook messages come back as client Message objects. The
 * private constructor keeps the class from being instantiated.
 */
package com.soldanor.mqtt_extender.convert;

import com.soldanor.mqtt_client.CompletionHandler2;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.QoS;

import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttMessage;
import cool.mqtt.hooks.MqttSubscription;

public class MqttConverter {

    private MqttConverter() {
        super();
    }
    
    public static MqttConnectOptions toConnectOptions(CompletionHandler2 options) {
        return new ConnectOptions(options);
    }

    public static MqttMessage toMqttMessage(Message message) {
        return new PublishedMessage(message);
    }

    /**
     * A null input returns null rather than throwing. QoS is mapped by its numeric value, so both
     * QoS types must agree on level numbers. A ProtocolException from QoS.fromValue or the Message
     * constructor is rethrown unchecked, with errorMessage as its text and the original as its
     * cause.
     */
    public static Message toMessage(MqttMessage message) {
        
        if (message == null) {
            return null;
        }
        
        try {
            return new Message(message.getTopicName(), message.getApplicationMessage(),QoS.fromValue(message.getQos().getValue()), message.isRetained());
        } catch (ProtocolException e) {
            throw new RuntimeException(errorMessage, e);
        }
        
    }

    public static MqttSubscription createSubscription(String topicName, QoS qos) {
        return new TopicSubscription(topicName, qos);
    }

    /**
     * Built once at class load by decode below, before any conversion can fail.
     */
    private static final String errorMessage = decode("");

	// Each char is XOR-ed with a key picked by its position modulo 7
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 100;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 87;
					break;
				case 3:
					key = 53;
					break;
				case 4:
					key = 120;
					break;
				case 5:
					key = 85;
					break;
				default:
					key = 99;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}

}
