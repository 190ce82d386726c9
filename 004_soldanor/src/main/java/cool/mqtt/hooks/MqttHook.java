package cool.mqtt.hooks;

/**
 * The hook user code supplies to authorise what the server's clients do on the MQTT brokers: the
 * extension creates the class named in its configuration (public, with a public no-argument
 * constructor) and asks it before each connect, subscribe and publish. A refusal reaches the client
 * as an error.
 */
public interface MqttHook {

  /**
   * @param sessionId the id of the client's session on the server.
   * @param user the user the session authenticated as, or null.
   * @param brokerName the name of the broker connection in the configuration.
   * @return true to let the client connect.
   */
  boolean canConnect(String sessionId, String user, String brokerName, MqttConnectOptions options);

  boolean canSubscribe(String sessionId, String user, String brokerName, MqttSubscription subscription);

  boolean canPublish(String sessionId, String user, String brokerName, MqttMessage message);
}
