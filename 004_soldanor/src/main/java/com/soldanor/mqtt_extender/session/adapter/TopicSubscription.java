/*
 * Immutable subscription value for the hook interfaces, holding a topic filter and a hook QoS
 * converted from the client QoS at construction. Equality and hash code use both fields, so
 * instances with the same filter and QoS behave as one key in maps and sets.
 */
package com.soldanor.mqtt_extender.session.adapter;

import cool.mqtt.hooks.MqttSubscription;
import cool.mqtt.hooks.QoS;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class TopicSubscription implements MqttSubscription{
	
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
		TopicSubscription other = (TopicSubscription) obj;
		if (topicFilter == null) {
			if (other.topicFilter != null) {
				return false;
			}
		} else if (!topicFilter.equals(other.topicFilter)) {
			return false;
		}
		if (qos != other.qos) {
			return false;
		}
		return true;
	}

	public String getTopicFilter() {
		return topicFilter;
	}

	public QoS getQos() {
		return qos;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null field hashes as 0, which fits equals treating two null filters as equal.
		result = prime * result + ((topicFilter == null) ? 0 : topicFilter.hashCode());
		result = prime * result + ((qos == null) ? 0 : qos.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	TopicSubscription(String topicFilter, com.soldanor.mqtt_client.packet.QoS qos) {
		super();
		this.topicFilter = topicFilter;
		// Converts through the client QoS's string form, which must match a hook QoS name for
		// valueOf to succeed.
		this.qos = QoS.valueOf(qos.toString());
	}
	private final String topicFilter;
	private final QoS qos;
}
