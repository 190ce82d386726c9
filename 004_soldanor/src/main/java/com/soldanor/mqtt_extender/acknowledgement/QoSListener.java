/*
 * Callback interface that receives two QoS values together as one pair.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import com.soldanor.mqtt_client.packet.QoS;

public interface QoSListener {
  
  void onQoSPair(QoS firstQoS, QoS secondQoS);
}
