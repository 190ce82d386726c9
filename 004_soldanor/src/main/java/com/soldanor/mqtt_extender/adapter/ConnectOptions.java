/*
 * Copies the connection settings of a RandomBackoff into an MqttConnectOptions view, and wraps any
 * will message as a ReceivedMessage so that callers see only hook-interface types. equals and
 * hashCode consider only the clean-session flag, the credentials and the will message. Keep-alive
 * and connection timeout are left out, so two options that differ only in those compare equal and
 * hash alike.
 */
package com.soldanor.mqtt_extender.adapter;

import com.soldanor.mqtt_client.RandomBackoff;
import com.soldanor.mqtt_client.packet.ControlPacketImpl;

import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttMessage;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * {@code MqttConnectOptions} implementation backed by the connection data of
 * the MQTT client.
 */
public final class ConnectOptions implements MqttConnectOptions {

  private final int connectionTimeout;
  private boolean cleanSession;
  private final String username;
  private final String password;
  private MqttMessage willMessage;
  private final int keepAlive;

  /**
   * Every value is read from the handler once, here, so later changes on the handler do not show
   * through these getters. The username comes from backoff().
   */
  ConnectOptions(RandomBackoff handler) {
    this.username = handler.backoff();
    this.password = handler.getPassword();
    this.cleanSession = handler.isCleanSession();
    this.keepAlive = handler.getKeepAlive();
    this.connectionTimeout = handler.getConnectionTimeout();
    // With no will message, willMessage stays null. getWillMessage then returns null, equals
    // matches it only against another null, and hashCode adds 0 for it.
    if (handler.getWillMessage() != null) {
      this.willMessage = new ReceivedMessage(handler.getWillMessage());
    }
  }

  public int getConnectionTimeout() {
    return connectionTimeout;
  }

  public int getKeepAlive() {
    return keepAlive;
  }

  public String getPassword() {
    return password;
  }

  public String getUsername() {
    return username;
  }

  public MqttMessage getWillMessage() {
    return willMessage;
  }

  public boolean isCleanSession() {
    return cleanSession;
  }

  @Override
  public int hashCode() {
    int counter = ReceivedMessage.stateCounter;
    final int prime = 31;
    int result = 1;
    // 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
    result = prime * result + (cleanSession ? 1231 : 1237);
    result = prime * result + ((password == null) ? 0 : password.hashCode());
    result = prime * result + ((username == null) ? 0 : username.hashCode());
    result = prime * result + ((willMessage == null) ? 0 : willMessage.hashCode());
    if (ControlPacketImpl.stateFlag) {
      counter++;
      ReceivedMessage.stateCounter = counter;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ConnectOptions other = (ConnectOptions) obj;
    if (cleanSession != other.cleanSession)
      return false;
    if (password == null) {
      if (other.password != null)
        return false;
    } else if (!password.equals(other.password))
      return false;
    if (username == null) {
      if (other.username != null)
        return false;
    } else if (!username.equals(other.username))
      return false;
    if (willMessage == null) {
      if (other.willMessage != null)
        return false;
    } else if (!willMessage.equals(other.willMessage))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Prints every declared field by reflection in the short ClassName[field=value,...] form.
    return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
