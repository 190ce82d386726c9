/*
 * Relays MQTT client events into a ClientSession. Each callback except onPublish first runs the
 * BaseListener behaviour. It then updates the session's connection or disconnection monitor, its
 * pending-subscription table or its delivery tracking. Connection and disconnection events are
 * finally passed to the session's external listener when one is set.
 */
package com.soldanor.mqtt_extender.callback;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ConnAck.ReturnCode;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_extender.core.BaseListener;

public class ClientListener extends BaseListener {
	final ClientSession client;

	protected ClientListener(ClientSession client) {
		super(client);
		this.client = client;
	}

	@Override
	public void onConnAck(ConnAck connAck) {
		super.onConnAck(connAck);

		// Only an ACCEPTED return code marks the client as connected. Any other code leaves the
		// monitor untouched but still reaches the external listener.
		if (connAck.getReturnCode()
				.equals(ReturnCode.ACCEPTED)) {
			client.connectionMonitor.setConnected(client.getClientId(),
					true);
		}
		if (client.externalListener != null) {
			client.externalListener.onConnAck(connAck);
		}
	}

	@Override
	public void onDisconnect(ConnectionStatus status) {
		super.onDisconnect(status);
		// The disconnection is recorded for every status, and always before the external listener
		// is told.
		client.disconnectionMonitor.onDisconnected(client.getClientId());
		if (client.externalListener != null) {
			client.externalListener.onDisconnect(status);
		}
	}

	@Override
	public void onSubAck(SubAck subAck, Subscription... subscriptions) {
		super.onSubAck(subAck, subscriptions);

		// Only the first subscription's topic filter is used for the lookup, so at least one
		// subscription must be passed in.
		PendingSubscription sh = client.pendingSubscriptions
				.find(subscriptions[0].getTopicFilter());
		// With no pending entry for that filter, the SubAck is logged as a warning naming the
		// filter and the session, and nothing else happens.
		if (sh == null) {
			ClientSession.getLogger()
					.warn(warnMessage,
							new Object[] {
									subscriptions[0]
											.getTopicFilter(),
									client });
		} else {
			sh.onSubAck(subAck);
		}
	}

	@Override
	public void onPublish(Publish publish) {
		// Unlike the other callbacks, this does not call super; the session alone handles the
		// incoming message.
		client.handlePublish(publish);
	}

	@Override
	public void onPublished(Publish publish) {
		super.onPublished(publish);
		// Only publishes with a QoS above 0 go on to completeDelivery; a QoS 0 publish ends after
		// the base call.
		if (publish.getFixedHeader()
				.getQoS()
				.getValue() > 0) {
			ClientSession.completeDelivery(client,
					publish);
		}
	}

	private static final String warnMessage;

	static {
		// XOR-decodes the obfuscated warning message
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 116;
				break;
			case 1:
				mask = 30;
				break;
			case 2:
				mask = 8;
				break;
			case 3:
				mask = 103;
				break;
			case 4:
				mask = 115;
				break;
			case 5:
				mask = 78;
				break;
			default:
				mask = 27;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		warnMessage = new String(chars).intern();
	}

}
