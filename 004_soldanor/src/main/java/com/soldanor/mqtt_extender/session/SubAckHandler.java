/*
 * Acknowledgement listener for one subscribe request. When the SubAck arrives, it builds a JSubAck
 * from the original request's id and the ack's return codes. It encodes that with TopicCodec and
 * sends it through the owning session, passing false as the second argument.
 */
package com.soldanor.mqtt_extender.session;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.cache.AckListener;
import com.soldanor.mqtt_extender.cache.Request;
import com.soldanor.mqtt_extender.json.codec.TopicCodec;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

class SubAckHandler implements AckListener<SubAck> {
  
  final Request request;
  final Session owner;

  SubAckHandler(Session connection, Request request) {
    this.owner = connection;
    this.request = request;
  }
  
  @Override
  public void onAck(SubAck ack) {
    JSubAck published = new JSubAck(request.getRequestId(), ack.getReturnCodes()); 
    
    owner.sendMessage(TopicCodec.encode(published), false);
  }
}
