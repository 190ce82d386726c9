/*
 * On each publish, delivers the payload fixed at construction to the owning session, addressed to
 * the subscription's encoded topic. The incoming Publish itself is never read.
 */
package com.soldanor.mqtt_extender.callback;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.core.Listener;
import com.soldanor.mqtt_extender.core.SubscriptionHandler;
import com.soldanor.mqtt_extender.json.codec.TopicCodec;

class PublishHandler implements Listener<Publish> {
	final ClientSession owner;
	final Object payload;
	final SubscriptionHandler subscription;

	PublishHandler(ClientSession owner, Object payload,
			SubscriptionHandler subscription) {
		this.owner = owner;
		this.payload = payload;
		this.subscription = subscription;
	}

	@Override
	public void onPublish(Publish publish) {
		// A null payload means nothing is delivered.
		if (payload != null) {
			ClientSession
					.deliver(owner,
							TopicCodec.encode(subscription.getTopic()),
							payload, false);
		}

	}

}
