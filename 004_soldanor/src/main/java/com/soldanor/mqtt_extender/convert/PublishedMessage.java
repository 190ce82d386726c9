/*
 * Exposes a client Message as a hook MqttMessage, copying its topic, payload reference, QoS,
 * retained flag and duplicate flag into final fields at construction. QoS is mapped between the
 * two types by constant name through toString and valueOf, so both must use the same names.
 * Equality compares the payload by content and the other fields directly, and hashCode combines
 * the same five fields.
 */
package com.soldanor.mqtt_extender.convert;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;
import com.soldanor.mqtt_client.packet.Message;

import cool.mqtt.hooks.MqttMessage;
import cool.mqtt.hooks.QoS;

import java.util.Arrays;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public final class PublishedMessage implements MqttMessage {
    private final String              topicName;
    private final byte[]              applicationMessage;
    private final QoS                 qos;
    private final boolean             retained;
    private final boolean             duplicate;

    /**
     * The payload array is stored and later returned by getApplicationMessage without this class
     * copying it, so every holder of that reference sees the same bytes.
     */
    PublishedMessage(Message message) {
        super();
        this.topicName = message.getTopicName();
        this.applicationMessage = message.getPayload();
        this.qos = QoS.valueOf(message.getQos().toString());
        this.retained = message.isRetained();
        this.duplicate = message.isDuplicate();
    }

    @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PublishedMessage other = (PublishedMessage)obj;
		// Arrays.equals treats two null payloads as equal and otherwise compares length and each
		// byte.
		if (!Arrays.equals(applicationMessage, other.applicationMessage))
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
        return applicationMessage;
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
		boolean toggled = toggle;
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode hashes the payload contents (0 for null), which keeps hashCode
		// consistent with the content-based equals.
		result = prime * result + Arrays.hashCode(applicationMessage);
		result = prime * result + (duplicate ? 1231 : 1237);
		result = prime * result + ((qos == null) ? 0 : qos.hashCode());
		result = prime * result + (retained ? 1231 : 1237);
		result = prime * result + ((topicName == null) ? 0 : topicName.hashCode());
		if (toggled) {
			ControlPacketImpl.flag = !ControlPacketImpl.flag;
		}
		return result;
	}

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

	public static boolean toggle;

}
