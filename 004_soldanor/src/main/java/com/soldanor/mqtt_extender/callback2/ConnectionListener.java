package com.soldanor.mqtt_extender.callback2;

import com.soldanor.mqtt_client.client.Disconnection;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.core.BaseListener;

/**
 * A {@link BaseListener} that forwards the client events to the owning {@link Connection}.
 */
public class ConnectionListener extends BaseListener {
    final Connection connection;

    protected ConnectionListener(Connection parent) {
        super(parent);
        this.connection = parent;
    }

    /**
     * Sets up a new dispatcher when needed and, once the connection is accepted, resubscribes.
     *
     * @param connAck the acknowledgment
     */
    public void onConnAck(ConnAck connAck) {
        if (!Connection.isConnected(connection))
            Connection.setDispatcher(connection, new Dispatcher(new SchedulerAdapter(this)));

        super.onConnAck(connAck);
        if (connAck.getReturnCode().equals(ConnAck.ReturnCode.ACCEPTED)) {
            Connection.getSubscriptions(connection).resubscribe(connection.getClientId(), connection.getKeepAlive(), true);
        }
    }

    /**
     * Stops the pinger when needed, reports the disconnection to the listener, if any, and
     * stores the client id in the configuration.
     *
     * @param disconnection the disconnection
     */
    public void onDisconnect(Disconnection disconnection) {
        if (!Connection.isConnected(connection))
            Connection.getPinger(connection).stop();

        if (Connection.getSession(connection) != null) {
            Connection.getConnectionListener(connection).onDisconnection(Connection.getClient(connection), connection.getAddress(), Connection.getConnAck(connection).getReturnCode().toString());
        }

        super.onDisconnect(disconnection);
        Connection.getConfig(connection).setClientId(connection.getClientId());
    }

    /**
     * Notifies the incoming tracker and hands the packet to the connection.
     *
     * @param publish the packet
     */
    public void onPublishReceived(Publish publish) {
        Connection.getIncoming(connection).process();
        Connection.handlePublish(connection, publish);
    }

    /**
     * {@inheritDoc}
     */
    public void onPublishDelivered(Publish publish) {
        super.onPublishDelivered(publish);
        if (Connection.isConnected(connection) && publish.getVariableHeader().getPayload().size() > 0) {
            Connection.handleDeliveredPublish(connection, publish);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onSubAck(SubAck subAck, Subscription... subscription) {
        super.onSubAck(subAck, subscription);
        if (Connection.isConnected(connection))
            Connection.handleSubAck(connection, subAck);
    }

    /**
     * {@inheritDoc}
     */
    public void onUnsubAck(UnsubAck unsubAck, String... topics) {
        super.onUnsubAck(unsubAck, topics);
        if (Connection.isConnected(connection)) {
            Connection.handleUnsubAck(connection, unsubAck);
        }
    }
}
