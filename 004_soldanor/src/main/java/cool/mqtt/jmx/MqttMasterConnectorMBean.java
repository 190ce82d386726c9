package cool.mqtt.jmx;

/**
 * The JMX view of the extension's traffic: the messages it sent upstream (to the brokers) and
 * downstream (to the clients), their frequencies, and its client and broker connections.
 */
public interface MqttMasterConnectorMBean {

  Long getCumulUpstreamMessages();

  Double getUpstreamMessageFrequency();

  Double getMaxUpstreamMessageFrequency();

  Long getCumulDownstreamMessages();

  Double getDownstreamMessageFrequency();

  Double getMaxDownstreamMessageFrequency();

  Integer getClientConnections();

  Integer getMaxClientConnections();

  Integer getSharedBrokerConnections();

  Integer getMaxSharedBrokerConnections();

  Integer getDedicatedBrokerConnections();

  Integer getMaxDedicatedBrokerConnections();

  Integer getBrokerConnections();

  Integer getMaxBrokerConnections();
}
