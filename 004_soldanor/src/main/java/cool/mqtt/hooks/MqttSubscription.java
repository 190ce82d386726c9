package cool.mqtt.hooks;

/**
 * A subscription a client asks of an MQTT broker: a topic filter and the QoS requested.
 */
public interface MqttSubscription {

  String getTopicFilter();

  QoS getQos();
}
