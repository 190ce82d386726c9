/*
 * Static entry points for converting between client types and hooks-side types, needed because the
 * adapter classes' constructors are package-private. The conversions to hooks types wrap the
 * source in ConnectOptions, MessageImpl or TopicSubscription, while toMessage goes the other way
 * and builds a new client Message.
 */
package com.soldanor.mqtt_extender.hooks;

import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.ProtocolException;
import com.soldanor.mqtt_client.packet.QoS;

import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttMessage;
import cool.mqtt.hooks.MqttSubscription;

public class MqttConverters {

  /**
   * Computed once when the class loads and used as the text of the RuntimeException thrown by
   * toMessage.
   */
  private static final String errorMessage;

  // decodes the encrypted exception message
  static {
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++) {
          int key;
          // Each character is XORed with one of seven keys chosen by its index modulo 7: index 0
          // and index 7 both use 40, and index 8 uses 12.
          switch (i % 7) {
              case 0:
                  key = 40;
                  break;
              case 1:
                  key = 12;
                  break;
              case 2:
                  key = 43;
                  break;
              case 3:
                  key = 38;
                  break;
              case 4:
                  key = 11;
                  break;
              case 5:
                  key = 115;
                  break;
              default:
                  key = 27;
                  break;
          }
          chars[i] = (char) (chars[i] ^ key);
      }
      errorMessage = new String(chars).intern();
  }

  private MqttConverters() {
      // no instances
  }

  public static MqttConnectOptions toConnectOptions(final com.soldanor.mqtt_client.ConnectOptions options) {
      return new ConnectOptions(options);
  }

  public static MqttMessage toMqttMessage(final Message message) {
      return new MessageImpl(message);
  }

  /**
   * Returns null for null input. QoS crosses here by numeric value, whereas toMqttMessage maps it
   * by name, and the duplicate flag is not passed to the new Message.
   */
  public static Message toMessage(final MqttMessage mqttMessage) {
      if (mqttMessage == null) {
          return null;
      }
      try {
          return new Message(mqttMessage.getTopicName(), mqttMessage.getApplicationMessage(),
                  QoS.fromValue(mqttMessage.getQos().getValue()), mqttMessage.isRetained());
      } catch (ProtocolException e) {
          // A ProtocolException from QoS.fromValue or the Message constructor is rethrown
          // unchecked, with the original kept as the cause.
          throw new RuntimeException(errorMessage,e);
      }
  }

  public static MqttSubscription toSubscription(final String topicFilter, final QoS qos) {
      return new TopicSubscription(topicFilter, qos);
  }

}
