/*
 * Sends a publish request's packet back to the session when the publish event arrives: onPacket
 * encodes the stored request with SessionJsonEncoder and passes it to SessionManager.sendMessage
 * with the stored context.
 */
package com.soldanor.mqtt_extender.session2;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.json.session.SessionJsonEncoder;
import com.soldanor.mqtt_extender.math.PublishListener;
import com.soldanor.mqtt_extender.math.PublishMessage;

class PublishForwarder implements PublishListener<Publish> {
	
	/* --------------------
	 *        fields
	 * --------------------
	 */
	
    final SessionManager    session;
    /**
     * The context also acts as a switch: when it is null, onPacket sends nothing.
     */
    final Object            context;
    final PublishMessage    request;
	
    /* -------------------------
     *        constructors
     * -------------------------
     */
    
    PublishForwarder(SessionManager session, Object context, PublishMessage request) {
        this.session = session;
        this.context = context;
        this.request = request;
    }
    
    /* ------------------------
     *        methods, public
     * ------------------------
     */
    
    @Override
    public void onPacket(Publish message) {
        if (context != null) {
            // The encoded packet is the stored request's, not the incoming message; false is
            // passed as given.
            SessionManager.sendMessage(session, SessionJsonEncoder.encode(request.getPacket()), context, false);
        }
    }
}
