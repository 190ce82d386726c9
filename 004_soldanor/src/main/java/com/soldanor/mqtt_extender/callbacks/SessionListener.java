/*
 * Handles the connection and packet events of one session on top of BaseListener, and much of it
 * branches on whether the session is in relay mode. Outside relay mode, it installs its own packet
 * adapter and cancels pending responses on disconnect. In relay mode, it tracks delivered QoS 1
 * and 2 publishes and forwards subscription acknowledgements.
 */
package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ConnAck.ReturnCode;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.session.BaseListener;

/**
 * Contains listeners to all the events triggered while working with a session.
 * 
 *
 */
public class SessionListener extends BaseListener {

	final Session session;


	/**
	 * Creates a new {@link SessionListener} for the given session.
	 * 
	 * @param session
	 *            The session on which to attach the listener
	 */
    protected SessionListener(Session session) {
        super(session);
		this.session = session;
	}


	@Override
	public void onConnAck(ConnAck connack) {
		// The adapter is installed before base ConnAck handling, so packets after the connection
		// go through SessionCallback.
		if (!Session.isRelayMode(session)) {
			Session.setPacketAdapter(session, new ListenerAdapter(new SessionCallback(this)));
		}
		super.onConnAck(connack);
		// Only an accepted connection registers the client id and configuration.
		if (connack.getReturnCode().equals(ReturnCode.ACCEPTED)) {
            Session.clientRegistry(session).register(session.getClientId(), session.getConfiguration(), true);
		}
	}


	@Override
	public void onDisconnect(ConnectionStatus reason) {
		if (!Session.isRelayMode(session)) {
            Session.responseWaiters(session).cancelAll();
		}
		// The hook listener is notified only when a disconnection hook is set, with the session
		// id, broker address and last status text.
		if (Session.disconnectionHook(session) != null) {
            Session.hookListener(session).onDisconnection(Session.sessionId(session), session.getBrokerAddress(), Session.lastStatus(session).getStatus().toString());
		}
        super.onDisconnect(reason);
        // Removal from the active clients comes after base disconnect handling.
        Session.activeClients(session).remove(session.getClientId());
	}


	@Override
	public void onPublish(Publish packet) {
        // The base handler is not called; the publish is counted, then delivered by the session.
        Session.publishCounter(session).increment();
        Session.deliverPublish(session, packet);
	}


	@Override
	public void onPublishDelivered(Publish packet) {
		super.onPublishDelivered(packet);
		// QoS 0 publishes are never tracked, because their QoS value is 0.
		if (Session.isRelayMode(session)
                && packet.getHeader().getQos().getValue() > 0) {
            Session.trackDelivered(session, packet);
		}
	}


	@Override
	public void onSubAck(SubAck packet, Subscription... subscriptions) {
		super.onSubAck(packet, subscriptions);
		if (Session.isRelayMode(session)) {
            Session.forwardSubAck(session, packet);
		}
	}


	@Override
	public void onUnsubAck(UnsubAck packet, String... filters) {
		super.onUnsubAck(packet, filters);
		if (Session.isRelayMode(session)) {
            Session.forwardUnsubAck(session, packet);
		}
	}
}
