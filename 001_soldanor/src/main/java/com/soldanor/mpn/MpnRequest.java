package com.soldanor.mpn;

import com.soldanor.subscription.RequestParameters;
import com.soldanor.subscription.SubscriptionSetup;

/**
 * An MPN request as a client session sent it: its parameters and, for a subscription activation,
 * the subscription it names.
 */
public class MpnRequest {

    private final RequestParameters parameters;

    private final SubscriptionSetup subscriptionSetup;

    public MpnRequest(RequestParameters parameters, SubscriptionSetup subscriptionSetup) {
        this.parameters = parameters;
        this.subscriptionSetup = subscriptionSetup;
    }

    public RequestParameters getParameters() {
        return parameters;
    }

    public SubscriptionSetup getSubscriptionSetup() {
        return subscriptionSetup;
    }
}
