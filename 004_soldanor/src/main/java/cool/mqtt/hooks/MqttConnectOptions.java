package cool.mqtt.hooks;

/**
 * The options of a connection to an MQTT broker.
 */
public interface MqttConnectOptions {

  String getUsername();

  String getPassword();

  boolean isCleanSession();

  int getKeepAlive();

  int getConnectionTimeout();

  MqttMessage getWillMessage();
}
