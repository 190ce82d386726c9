package cool.mqtt.hooks;

/**
 * An application message that a client publishes to, or receives from, an MQTT broker.
 */
public interface MqttMessage {

  String getTopicName();

  byte[] getApplicationMessage();

  QoS getQos();

  boolean isRetained();
}
