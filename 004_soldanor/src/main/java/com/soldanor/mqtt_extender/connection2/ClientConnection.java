/*
 * Reacts to MQTT connection events for one Client, adding dispatcher setup and teardown, status
 * and disconnection notices, and pending-acknowledgement bookkeeping to the base listener. A
 * client that is not shared gets its own Dispatcher when a CONNACK arrives, and that Dispatcher is
 * shut down when the connection closes. Shared clients instead track QoS 1 and 2 publishes and
 * pass SUBACK and UNSUBACK packets to Client helpers. Every override still runs the base
 * listener's handling.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.broker.BaseConnectionListener;

public class ClientConnection extends BaseConnectionListener {

  final Client client;

  protected ClientConnection(Client client) {
    super(client);
    this.client = client;
  }

  @Override
  public void onConnAck(ConnAck packet) {
    // The dispatcher is installed before super.onConnAck runs, and its tasks go through a
    // ConnectionExecutor onto this connection's executor.
    if (!Client.isShared(client)) {
      com.soldanor.mqtt_extender.broker.connection2.Client.setDispatcher(client, new Dispatcher(new ConnectionExecutor(this)));
    }
    super.onConnAck(packet);
    // Only an ACCEPTED return code reports the connection as up; a refused CONNACK still goes
    // through the base handling but notifies no status listener.
    if (packet.getReturnCode().equals(ConnAck.ReturnCode.ACCEPTED)) {
      Client.getStatusListener(client).onStatusChanged(client.getConnectionId(), client.getBrokerAddress(), true);
    }
  }

  @Override
  public void onConnectionClosed(ConnectionStatus status) {
    if (!Client.isShared(client)) {
      Client.getDispatcher(client).shutdown();
    }
    if (com.soldanor.mqtt_extender.broker.connection2.Client.getListener(client) != null) {
      com.soldanor.mqtt_extender.broker.connection2.Client.getDisconnectionListener(client).onDisconnection(com.soldanor.mqtt_extender.broker.connection2.Client.getSessionId(client), client.getClientId(), Client.getLastStatus(client).getCause().toString());
    }
    super.onConnectionClosed(status);
    // The connection monitor is told last, after the base listener has handled the close.
    Client.getConnectionMonitor(client).onConnectionClosed(client.getConnectionId());
  }

  public void onPublish(Publish message) {
    Client.getStatistics(client).onMessage();
    com.soldanor.mqtt_extender.broker.connection2.Client.forward(client, message);
  }

  @Override
  public void onPublishPacket(Publish packet) {
    super.onPublishPacket(packet);
    // MQTT gives QoS 0 publishes no packet identifier, so only QoS 1 and 2 packets are cast to
    // PacketWithId and tracked, and only for shared clients.
    if (com.soldanor.mqtt_extender.broker.connection2.Client.isShared(client) && ((packet.getHeader().getQos().getValue()) > 0)) {
      com.soldanor.mqtt_extender.broker.connection2.Client.trackPending(client, (PacketWithId)packet);
    }
  }

  @Override
  public void onSubAck(SubAck packet, Subscription... subscriptions) {
    super.onSubAck(packet, subscriptions);
    if (Client.isShared(client)) {
      Client.handleSubAck(client, packet);
    }
  }
  @Override
  public void onUnsubAck(UnsubAck packet, String... topics) {
    super.onUnsubAck(packet, topics);
    if (Client.isShared(client)) {
      Client.handleUnsubAck(client, packet);
    }
  }

}
