/*
 * Callback that receives the previous and the new QoS when a level changes.
 */
package com.soldanor.mqtt_extender.item;

import com.soldanor.mqtt_client.packet.QoS;

public interface QoSChangeListener {

	void onQoSChange(QoS oldQoS, QoS newQoS);
}
