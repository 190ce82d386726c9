/*
 * Extends the generic packet handler with connection bookkeeping: each callback runs the base
 * handling and consults ConnectionManager's static accessors for monitors, listeners and the task.
 * The manager's forwarding flag decides the split: when it is off, a TaskRunner is created on
 * ConnAck and stopped on disconnect; when it is on, publishes above QoS 0 are acknowledged and
 * SubAck and UnsubAck go to the manager.
 */
package com.soldanor.mqtt_extender.connection;

import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ConnAck.ReturnCode;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_client.transport.EventSource;
import com.soldanor.mqtt_extender.math.PacketHandler;

public class ConnectionHandler extends PacketHandler {
	
	final ConnectionManager manager;

	protected ConnectionHandler(ConnectionManager manager) {
		super(manager);
		this.manager = manager;
	}
	
	@Override
	public void onConnAck (ConnAck connack) {
		// The task is installed before base ConnAck handling and whatever the return code, so a
		// refused connection still gets one; onDisconnect stops it under the same check.
		if (!ConnectionManager.isForwarding(manager)) {
			ConnectionManager.setTask(manager, new TaskRunner(new HandlerTask(this)));
		}
		super.onConnAck(connack);
		if (connack.getReturnCode().equals(ReturnCode.ACCEPTED)) {
			ConnectionManager.getConnectMonitor(manager).onConnectionOpened(manager.getClientId(), manager.getServerAddress(), true);
		}
	}
	
	@Override
	public void onDisconnect(EventSource src) {
		if (! ConnectionManager.isForwarding(manager)) ConnectionManager.getTask(manager).stop();
		// Only the listener's presence is tested; the call goes to the disconnection handler with
		// the connection name, session id and broker address text.
		if (ConnectionManager.getListener(manager) != null) {
            ConnectionManager.getDisconnectionHandler(manager).onDisconnection(ConnectionManager.getConnectionName(manager), manager.getSessionId(), ConnectionManager.getBrokerConfig(manager).getAddress().toString());
		}
		super.onDisconnect(src);
		ConnectionManager.getDisconnectMonitor(manager).onConnectionClosed(manager.getClientId());
	}
	
    @Override
    public void relayPublish(Publish publish) {
        // Resetting the activity timer before dispatch makes every relayed publish count as
        // activity.
        ConnectionManager.getActivityTimer(manager).reset();
        ConnectionManager.dispatchPublish(manager, publish);
    }
	
	@Override
	public void onPublish(Publish publish) {
		super.onPublish(publish);
		// The ack follows base handling and only for level 1 or 2; QoS 0 is skipped.
		if (ConnectionManager.isForwarding(manager) && publish.getFixedHeader().getQos().getLevel() > 0) {
			ConnectionManager.acknowledgePublish(manager, publish);
		}
	}
	
	@Override
	public void onSubAck(SubAck suback, Subscription... subs) {
		super.onSubAck(suback, subs);
		if (ConnectionManager.isForwarding(manager)) {
			ConnectionManager.handleSubAck(manager, suback);
		}
	}
	
    @Override
    public void onUnsubAck(UnsubAck unsuback, String... topics) {
        super.onUnsubAck(unsuback, topics);
        if (ConnectionManager.isForwarding(manager)) {
            ConnectionManager.handleUnsubAck(manager, unsuback);
        }
    }
}
