/*
 * Handles a session's MQTT events: each callback lets the base handler act first, then reports to
 * the session's monitors and, if set, its connection listener. SubAcks are matched to pending
 * subscriptions by topic filter, publishes are relayed through the session and acknowledged above
 * QoS 0, and a tag built at class load labels the warning for an unmatched SubAck.
 */
package com.soldanor.mqtt_extender.session2;

import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ConnAck.ReturnCode;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.transport.EventSource;
import com.soldanor.mqtt_extender.math.PacketHandler;

public class SubscriptionSessionHandler extends PacketHandler {

	/* --------------------
	 *        fields
	 * --------------------
	 */

	final SessionManager session;

	/* -------------------------
	 *        constructors
	 * -------------------------
	 */

	protected SubscriptionSessionHandler(SessionManager session) {
		super(session);
		this.session = session;
	}

	/* ----------------------------
	 *        methods overriding
	 * ----------------------------
	 */

	@Override
	public void onConnAck(ConnAck connAck) {
		// Base handling comes first, so the listener sees the ConnAck after the session has
		// processed it; refused connections reach the listener too.
		super.onConnAck(connAck);
		if (connAck.getReturnCode().equals(ReturnCode.ACCEPTED)) {
			SessionManager.getConnectMonitor(session).onSessionOpened(session.getClientId(), true);
		}
		if (SessionManager.getConnectionListener(session) != null) {
			SessionManager.getConnectionListener(session).onConnAck(connAck);
		}

	}

	@Override
	public void onDisconnect(EventSource src) {
		super.onDisconnect(src);
		SessionManager.getDisconnectMonitor(session).onSessionClosed(session.getClientId());
		if (SessionManager.getConnectionListener(session) != null) {
			SessionManager.getConnectionListener(session).onDisconnect(src);
		}
	}

	@Override
	public void onSubAck(SubAck subAck, Subscription... subscriptions) {
		super.onSubAck(subAck, subscriptions);
		// Matching uses only the first subscription's filter, so the array must be non-empty;
		// removal means a repeat SubAck for the same filter finds nothing and falls to the
		// warning.
		PendingSubscription suback_req = session.pendingSubscriptions.remove(subscriptions[0].getTopicFilter());
		if (suback_req == null) {
			SessionManager.getLogger().warn(logTag, new Object[] {subscriptions[0].getTopicFilter(), session});
		} else {
			suback_req.onSubAck(subAck);
		}
	}

	@Override
	public void relayPublish(Publish publish) {
		// Publishes are handed to the session rather than dispatched here.
		session.forwardPublish(publish);
	}

	@Override
	public void onPublish(Publish publish) {
		super.onPublish(publish);
		// Unlike the connection handler, there is no forwarding check here: every publish above
		// QoS 0 is acknowledged.
		if (publish.getFixedHeader().getQos().getLevel() > 0) {
			SessionManager.acknowledgePublish(session, publish);
		}
	}
	
	
	/* -----------------
	 *        fields
	 * -----------------
	 */
	
	private static final String logTag;

	static {
		// the message is kept XOR-encoded and decoded once at class load
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Keys repeat every seven positions: index 9 gives 9 % 7 = 2 and so key 30.
			switch (i % 7) {
				case 0:
					key = 23;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 69;
					break;
				case 4:
					key = 16;
					break;
				case 5:
					key = 118;
					break;
				default:
					key = 62;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// The result is the tag passed to the warning for unmatched SubAcks.
		logTag = new String(chars).intern();
	}
}
