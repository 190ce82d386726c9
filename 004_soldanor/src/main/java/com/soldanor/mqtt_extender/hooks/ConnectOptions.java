/*
 * Adapts the client's connection options to the hooks-side MqttConnectOptions by copying every
 * setting once, in the constructor. A will message, when present, is converted into a MessageImpl;
 * otherwise it stays null. Equality and hashing cover the clean-session flag, password, username
 * and will message, but not keep-alive or connection timeout, so two options that differ only in
 * those timings compare equal and hash alike.
 */
package com.soldanor.mqtt_extender.hooks;

import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttMessage;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class ConnectOptions implements MqttConnectOptions {

  private final String password;
  private final String username;
  private boolean cleanSession;
  private final int keepAlive;
  private MqttMessage willMessage;
  private final int connectionTimeout;

  /**
   * Package-private, so code outside this package obtains instances through
   * MqttConverters.toConnectOptions; a null argument fails with a NullPointerException on the
   * first getter call.
   */
  ConnectOptions(final com.soldanor.mqtt_client.ConnectOptions options) {
      username = options.getUsername();
      password = options.getPassword();
      cleanSession = options.isCleanSession();
      keepAlive = options.getKeepAlive();
      connectionTimeout = options.getConnectionTimeout();
      // Leaving willMessage null when there is no will makes getWillMessage return null and lets
      // equals and hashCode treat the will as absent.
      if (options.getWillMessage() != null) {
          willMessage = new MessageImpl(options.getWillMessage());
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
      final int prime = 31;
      int result = 1;
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false; each field is
      // folded in as 31 times the running result plus that field's hash.
      result = prime * result + (cleanSession ? 1231 : 1237);
      result = prime * result + ((password == null) ? 0 : password.hashCode());
      result = prime * result + ((username == null) ? 0 : username.hashCode());
      result = prime * result + ((willMessage == null) ? 0 : willMessage.hashCode());
      return result;
  }

  @Override
  public boolean equals(Object obj) {
      if (this == obj) {
          return true;
      }
      if (obj == null) {
          return false;
      }
      if (getClass() != obj.getClass()) {
          return false;
      }
      ConnectOptions other = (ConnectOptions) obj;
      if (cleanSession != other.cleanSession) {
          return false;
      }
      if (password == null) {
          if (other.password != null) {
              return false;
          }
      } else if (!password.equals(other.password)) {
          return false;
      }
      if (username == null) {
          if (other.username != null) {
              return false;
          }
      } else if (!username.equals(other.username)) {
          return false;
      }
      if (willMessage == null) {
          if (other.willMessage != null) {
              return false;
          }
      } else if (!willMessage.equals(other.willMessage)) {
          return false;
      }
      return true;
  }

  @Override
  public String toString() {
      // Builds the text reflectively from every field, the password included.
      return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
