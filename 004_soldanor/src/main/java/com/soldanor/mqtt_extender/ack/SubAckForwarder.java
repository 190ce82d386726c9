/*
 * Answers a SubAck by forwarding a JSON JSubAck through MqttItem.forwardSubAck, using the item and
 * statistics source fixed at construction for every ack.
 */
package com.soldanor.mqtt_extender.ack;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.json.encoding.JsonEncoder;
import com.soldanor.mqtt_extender.json.packet.JSubAck;
import com.soldanor.mqtt_extender.math.AckListener;
import com.soldanor.mqtt_extender.math.StatsCollector;

class SubAckForwarder implements AckListener<SubAck> {

    /* ------------------------
     *        fields, package
     * ------------------------
     */

    final MqttItem  item;
    final StatsCollector request;

    /* -------------------------
     *        constructors
     * -------------------------
     */

    SubAckForwarder(MqttItem item, StatsCollector request) {
        this.item = item;
        this.request = request;
    }

    /* ------------------------
     *        methods, public
     * ------------------------
     */

    @Override
    public void onAck(SubAck message) {
        // The first JSubAck value is the collector's received-rate deviation, read when the ack
        // arrives and narrowed with intValue(); the return codes come straight from the ack.
        JSubAck jsuback = new JSubAck(request.getReceivedRateDeviation().intValue(), message.getReturnCodes());
        MqttItem.forwardSubAck(item, JsonEncoder.encode(jsuback), false);
    }
}
