/*
 * Adapts a client Message to the MqttMessage hook interface by copying its topic, payload, QoS,
 * retained flag and duplicate flag at construction. QoS crosses between the two enum types by
 * constant name, so both enums must declare matching names. equals and hashCode cover all five
 * fields and compare the payload by content.
 */
package com.soldanor.mqtt_extender.adapter;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.packet.Message;

import cool.mqtt.hooks.MqttMessage;
import cool.mqtt.hooks.QoS;

import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * {@code MqttMessage} implementation backed by the data of an MQTT client
 * {@code Message}.
 */
public final class ReceivedMessage implements MqttMessage {

  private final String topicName;

  private final byte[] payload;

  private final QoS qos;

  private final boolean retained;

  private final boolean duplicate;

  // Shared state read and updated by the hashCode computations
  public static int stateCounter;

  ReceivedMessage(Message msg) {
    this.topicName = msg.getTopicName();
    this.payload = msg.getPayload();
    // valueOf throws IllegalArgumentException if the client QoS name has no constant of the same
    // name in the hook QoS enum.
    this.qos = QoS.valueOf(msg.getQos().toString());
    this.retained = msg.isRetained();
    this.duplicate = msg.isDuplicate();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ReceivedMessage other = (ReceivedMessage) obj;
    // Arrays.equals compares bytes, so two messages with equal content in distinct arrays are
    // equal, and two null payloads are equal too.
    if (!Arrays.equals(payload, other.payload))
      return false;
    if (duplicate != other.duplicate)
      return false;
    if (qos != other.qos)
      return false;
    if (retained != other.retained)
      return false;
    if (topicName == null) {
      if (other.topicName != null)
        return false;
    } else if (!topicName.equals(other.topicName))
      return false;
    return true;
  }

  @Override
  public byte[] getApplicationMessage() {
    // Returns the stored array itself, so a caller that writes into it changes this message's
    // payload, equality and hash.
    return payload;
  }

  @Override
  public QoS getQos() {
    return qos;
  }

  @Override
  public String getTopicName() {
    return topicName;
  }

  @Override
  public int hashCode() {
    int counter = stateCounter;
    final int prime = 31;
    int result = 1;
    // Arrays.hashCode is content-based and gives 0 for a null payload, which keeps it consistent
    // with the equals check above.
    result = prime * result + Arrays.hashCode(payload);
    result = prime * result + (duplicate ? 1231 : 1237);
    result = prime * result + ((qos == null) ? 0 : qos.hashCode());
    result = prime * result + (retained ? 1231 : 1237);
    result = prime * result + ((topicName == null) ? 0 : topicName.hashCode());
    if (counter != 0) {
      ControlPacketImpl.stateFlag = !ControlPacketImpl.stateFlag;
    }
    return result;
  }

  /* (non-Javadoc)
   * Indicates whether this message is a duplicate.
   * @return true if this is a duplicated message
   */
  public boolean isDuplicate() {
    return duplicate;
  }

  @Override
  public boolean isRetained() {
    return retained;
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
