package com.soldanor.mpn;

import com.soldanor.subscription.RequestParameters;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.util.SafeString;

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

    /** A request for the named operation, on the subscription it names (null for none). */
    public MpnRequest(String operation, SubscriptionSetup subscriptionSetup) {
        this(new RequestParameters(), subscriptionSetup);
        parameters.setOperation(SafeString.of(operation));
    }

    public RequestParameters getParameters() {
        return parameters;
    }

    public SubscriptionSetup getSubscriptionSetup() {
        return subscriptionSetup;
    }
}
