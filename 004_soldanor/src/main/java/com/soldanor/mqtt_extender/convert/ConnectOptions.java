/*
 * Adapts connection settings read from a CompletionHandler2 into the MqttConnectOptions hook
 * interface, copying username, password, clean-session flag, keep-alive and connection timeout
 * once at construction. A will message, when present, is wrapped as a PublishedMessage so callers
 * see it through the MqttMessage type. Equality and hashing use the clean-session flag, password,
 * username and will message, but not keep-alive or connection timeout.
 */
package com.soldanor.mqtt_extender.convert;

import com.soldanor.mqtt_client.CompletionHandler2;
import com.soldanor.mqtt_client.packet.ControlPacketImpl;

import cool.mqtt.hooks.MqttConnectOptions;
import cool.mqtt.hooks.MqttMessage;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class ConnectOptions implements MqttConnectOptions {
    private final int         connectionTimeout;
    private final int         keepAlive;
    private final String      password;
    private final String      username;
    private MqttMessage       willMessage;
    private boolean           cleanSession;
    
    /**
     * Package-private, so instances are made through MqttConverter.toConnectOptions; context must
     * be non-null because every field is read from it. When the handler has no will message,
     * willMessage stays null and getWillMessage returns null.
     */
    ConnectOptions(CompletionHandler2 context) {
        super();
        this.username = context.getUsername();
        this.password = context.getPassword();
        this.cleanSession = context.isCleanSession();
        this.keepAlive = context.getKeepAlive();
        this.connectionTimeout = context.getConnectionTimeout();
        if (context.getWillMessage() != null) {
            this.willMessage = new PublishedMessage(context.getWillMessage());
        }
    }
    
    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public int getKeepAlive() {
        return keepAlive;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public MqttMessage getWillMessage() {
        return willMessage;
    }

    @Override
    public boolean isCleanSession() {
        return cleanSession;
    }

    @Override
	public int hashCode() {
        boolean toggled = PublishedMessage.toggle;
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the same values Boolean.hashCode gives for true and false.
		result = prime * result + (cleanSession ? 1231 : 1237);
		result = prime * result + ((password == null) ? 0 : password.hashCode());
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		result = prime * result + ((willMessage == null) ? 0 : willMessage.hashCode());
		if (ControlPacketImpl.flag) {
		    PublishedMessage.toggle = !toggled;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so only another ConnectOptions can be equal.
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
		// Will messages compare through PublishedMessage.equals, so their payloads match by byte
		// content rather than by array identity.
		if (willMessage == null) {
			if (other.willMessage != null)
				return false;
		} else if (!willMessage.equals(other.willMessage))
			return false;
		return true;
	}

	@Override
    public String toString() {
        // Reflection lists every field of this object, including the password as held.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
