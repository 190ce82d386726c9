/*
 * Turns MQTT acknowledgements and QoS steps of one session into JSON messages sent through static
 * Session helpers. For each acknowledgement, the superclass handling runs first, then a matching
 * JSON packet with the same packet id is encoded and sent. For inbound publishes and each QoS 2
 * handshake step, a ResponseWaiter keyed by packet id is taken from the session's shared response
 * waiters, given a sender with then(...) and only then started. When the JSON reply arrives, the
 * sender feeds the matching MQTT packet into the StatusListener, and that continues the flow.
 */
package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.OutboundQoSHandler;
import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;
import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.json.packet.JPubAck;
import com.soldanor.mqtt_extender.json.packet.JPubComp;
import com.soldanor.mqtt_extender.json.packet.JPubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRel;
import com.soldanor.mqtt_extender.json.packet.JSubAck;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

/**
 * Publish notifications to subscribers.
 * 
 *
 */
class PacketListener extends OutboundQoSHandler {

	/**
	 * Shared with the waiters and the send helpers; every outgoing JSON message goes through this
	 * session.
	 */
	private final Session session;


	PacketListener(Session session) {
		this.session = session;
	}


	@Override
	public void handlePubAck(PubAck puback, ClientListener listener) throws MqttPersistenceException {
		super.handlePubAck(puback, listener);
		JPubAck ack = new JPubAck(puback.getPacketId());
		String topic = JsonCodec.encode(ack);
		// Despite its name, topic holds the encoded JSON of the acknowledgement, which is what the
		// session sends.
		Session.sendPubAck(session, topic, false);
	}


	@Override
	public void handlePubComp(PubComp pubcomp, ClientListener listener) throws MqttPersistenceException {
		super.handlePubComp(pubcomp, listener);
		JPubComp comp = new JPubComp(pubcomp.getPacketId());
		String topic = JsonCodec.encode(comp);
		Session.sendPubComp(session, topic, false);
	}


	@Override
	public void handlePublish(final Publish publish, final StatusListener output, final ClientListener listener) throws MqttPersistenceException {
        // QoS 0 is delivered and needs no waiting. QoS 1 is delivered, then waits for a JPubAck.
        // QoS 2 is counted, delivered through the session and waits for a JPubRec. Any other value
        // returns without doing anything.
        switch (publish.getHeader().getQos()) {
		case AT_MOST_ONCE:
			listener.onMessage(publish);
			return;
		case AT_LEAST_ONCE:
			listener.onMessage(publish);
			// The sender must be attached before start(); once the JPubAck arrives, PubAckSender
			// passes a PubAck with the same id to output.
			pubAckWaiter(publish.getPacketId())
			.then(new PubAckSender(this, output))
			.start();
			return;
		case EXACTLY_ONCE:
            // Unlike QoS 1, QoS 2 publishes bypass listener.onMessage and go through the session's
            // delivery path.
            Session.inboundCounter(session).increment();
		    Session.deliverPublish(session, publish);
			pubRecWaiter(publish.getPacketId())
			.then(new PubRecSender(this, output))
			.start();
			return;
		}
	}


	@Override
	public void handlePubRec(final PubRec pubrec, final StatusListener output) {
		JPubRec rec = new JPubRec(pubrec.getPacketId());
		String topic = JsonCodec.encode(rec);
		Session.sendPubRec(session, topic, false);

		// The PubRec is forwarded first, then the flow waits for a JPubRel. PubRelSender builds
		// its PubRel from this pubrec's id, not from the id in the JSON reply.
		pubRelWaiter(pubrec.getPacketId())
		.then(new PubRelSender(this, output, pubrec))
		.start();
	}


	@Override
	public void handlePubRel(PubRel pubrel, final StatusListener output, final ClientListener listener) throws MqttPersistenceException {
		// One id is the waiter key and also the id that PubCompSender uses.
		final int pktId = pubrel.getPacketId();
		JPubRel rel = new JPubRel(pubrel.getPacketId(), false);
		String topic = JsonCodec.encode(rel);
		Session.sendPubRel(session, topic, false);
		pubCompWaiter(pktId)
		.then(new PubCompSender(this, output, pktId))
		.start();
	}


	@Override
	public void handleSubAck(SubAck packet, ClientListener listener) {
		super.handleSubAck(packet, listener);
		JSubAck ack = new JSubAck(packet.getPacketId(), packet.getReturnCodes());
		String topic = JsonCodec.encode(ack);
		Session.sendSubAck(session, topic, false);
	}


	@Override
	public void handleUnsubAck(UnsubAck packet, ClientListener listener) {
		super.handleUnsubAck(packet, listener);
		JUnsubAck ack = new JUnsubAck(packet.getPacketId());
		String topic = JsonCodec.encode(ack);
		Session.sendUnsubAck(session, topic, false);
	}


	@Override
	public void track(PacketWithId packet) throws MqttPersistenceException {
		super.track(packet);
	}


	/**
	 * The four waiter helpers differ only in the declared response type expected for a packet id.
	 */
	private ResponseWaiter<JPubAck> pubAckWaiter(Integer packetId) {
		return Session.responseWaiters(session).waitFor(packetId);
	}


	private ResponseWaiter<JPubComp> pubCompWaiter(Integer packetId) {
		return Session.responseWaiters(session).waitFor(packetId);
	}


	private ResponseWaiter<JPubRec> pubRecWaiter(Integer packetId) {
		return Session.responseWaiters(session).waitFor(packetId);
	}


	private ResponseWaiter<JPubRel> pubRelWaiter(Integer packetId) {
		return Session.responseWaiters(session).waitFor(packetId);
	}
}
