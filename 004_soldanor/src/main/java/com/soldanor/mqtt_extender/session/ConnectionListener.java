/*
 * Session-aware packet handler that wraps each PacketHandler callback with extra steps for its
 * Session. Without direct delivery, a DeliveryQueue is created on ConnAck and closed on
 * disconnection; its tasks run on the session executor through ExecutorAdapter. With direct
 * delivery, QoS 1 and 2 publishes are tracked for pending acknowledgement, and SubAck and UnsubAck
 * are forwarded through the session. Connect and disconnect trackers hear about accepted
 * connections and about every disconnection.
 */
package com.soldanor.mqtt_extender.session;

import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.ConnAck.ReturnCode;
import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_client.transport.Disconnection;
import com.soldanor.mqtt_extender.cache.PacketHandler;

public class ConnectionListener extends PacketHandler {
  
  final Session owner;

  protected ConnectionListener(Session owner) {
    super(owner);
    this.owner = owner;
  }
  
  @Override
  public void onConnAck(ConnAck connAck) {
    // A fresh queue replaces the old one on every ConnAck, whatever its return code, and it exists
    // before the superclass handling runs.
    if (!owner.isDirectDelivery()) {
      owner.setDeliveryQueue(new DeliveryQueue(new ExecutorAdapter(this)));
    }
    
    super.onConnAck(connAck);
    
    // Only an ACCEPTED return code counts as connected; a refused ConnAck still reaches the
    // superclass but not the tracker.
    if (connAck.getReturnCode().equals(ReturnCode.ACCEPTED)) {
      owner.getConnectTracker().onConnected(owner.getId(), owner.getClientId(), true);    
    }
  }
  
  @Override
  public void onDisconnection(Disconnection disconnection) {
    if (!owner.isDirectDelivery()) {
      owner.getDeliveryQueue().close();
    } 
    
    if (owner.getListener() != null) {
      owner.getDisconnectionListener().onDisconnection(owner.getSessionHandle(), owner.getConnectionId(), owner.getLastPair().getFirst().toString());
    } 
    
    super.onDisconnection(disconnection);
    
    // The disconnect tracker is told last, after the queue is closed and the superclass has
    // handled the disconnection.
    owner.getDisconnectTracker().onDisconnected(owner.getId());
  }
  
  public void onPublishReceived(Publish publish) {
    // Each received publish counts as activity, so the inactivity timer restarts before the
    // publish is delivered.
    owner.getInactivityTimer().reset();
    
    owner.deliverPublish(publish);
  }
  
  @Override
  public void onPublish(Publish publish) {
    super.onPublish(publish);
    
    if (owner.isDirectDelivery()) {
      // A level above 0 means QoS 1 or 2, which expect an acknowledgement; QoS 0 publishes are
      // never tracked.
      if (publish.getHeader().getQos().getLevel() > 0) {
        owner.trackPendingAck((PacketWithId) publish);
      }
    }
  }
  
  @Override
  public void onSubAck(SubAck subAck, Subscription... subscriptions) {
    super.onSubAck(subAck, subscriptions);
    
    if (owner.isDirectDelivery()) {
      owner.forwardSubAck(subAck);
    }  
  }
  
  @Override
  public void onUnsubAck(UnsubAck unsubAck, String... unsubscriptions) {
    super.onUnsubAck(unsubAck, unsubscriptions);
    
    if (owner.isDirectDelivery()) {
      owner.forwardUnsubAck(unsubAck);
    }  
  }
}
