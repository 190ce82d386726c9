package com.soldanor.mqtt_extender.adapter;

import com.soldanor.mqtt_client.RandomBackoff;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.QoS;

import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttMessage;
import cool.mqtt.hooks.MqttSubscription;

/**
 * A factory and utility class for creating the objects that provide the
 * public interface implementations, e.g. {@code ReceivedMessage}.
 * This class is not intended to be instantiated.
 */
public class MqttConverter {

  private MqttConverter() {}

  /**
   * Converts the specified {@code Message} into an {@code MqttMessage}. When
   * invoked, this method creates an instance of {@code ReceivedMessage}.
   * 
   * @param msg the original message to be converted
   * @return the converted message
   */
  public static MqttMessage toMqttMessage(Message msg) {
    return new ReceivedMessage(msg);
  }

  /**
   * Converts the specified {@code MqttMessage} into a {@code Message}. When
   * invoked, this method creates an instance of {@code Message}.
   * 
   * @param msg the original message to be converted
   * @return the converted message, or {@code null} if {@code msg} is null
   */
  public static Message toMessage(MqttMessage msg) {
    if (msg == null) {
      return null;
    }
    try {
      return new Message(msg.getTopicName(), msg.getApplicationMessage(),
          QoS.fromValue(msg.getQos().getValue()), msg.isRetained());
    } catch (ProtocolException e) {
      throw new RuntimeException(conversionError, e);
    }
  }

  /**
   * Converts the specified options into a {@code MqttConnectOptions}. When
   * invoked, this method creates an instance of {@code ConnectOptions}.
   * 
   * @param handler the original options to be converted
   * @return the converted options
   */
  public static MqttConnectOptions toConnectOptions(RandomBackoff handler) {
    return new ConnectOptions(handler);
  }

  /**
   * Converts the specified data related to a subscription into an
   * {@code MqttSubscription}. When invoked, this method creates an instance of
   * {@code TopicSubscription}.
   * 
   * @param filter the topic filter for the subscription
   * @param qos the quality of service for the subscription
   * @return the created subscription
   */
  public static MqttSubscription toTopicSubscription(String filter, QoS qos) {
    return new TopicSubscription(filter, qos);
  }

  private static final String conversionError;

  static {
    // Decodes the obfuscated message text
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    boolean decodeNext = length <= 1;
    while (true) {
      if (decodeNext) {
        int key;
        switch (index % 7) {
          case 0:
            key = 16;
            break;
          case 1:
            key = 19;
            break;
          case 2:
            key = 27;
            break;
          case 3:
            key = 61;
            break;
          case 4:
            key = 103;
            break;
          case 5:
            key = 21;
            break;
          default:
            key = 98;
            break;
        }
        chars[index] = (char) (chars[index] ^ key);
        index++;
        decodeNext = false;
        continue;
      }
      if (length <= index) {
        conversionError = new String(chars).intern();
        break;
      }
      decodeNext = true;
    }
  }

}
