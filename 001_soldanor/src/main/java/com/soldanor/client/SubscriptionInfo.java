package com.soldanor.client;

import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.request.RequestParameters;
import com.soldanor.util.ParameterValue;

/**
 * What a client's request for a session asks, from its parameters: the table (session) id it names
 * ("table") and the bandwidth it asks for ("limit", per second; none when absent). The listener's
 * settings (options) add nothing to them.
 */
public class SubscriptionInfo {
    private final RequestParameters parameters;

    public SubscriptionInfo(RequestParameters parameters, ListenerSettings options) {
        this.parameters = parameters;
    }

    public ParameterValue getTable() {
        return parameters.get("table");
    }

    public Double getLimit() {
        ParameterValue limit = parameters.get("limit");
        return limit == null ? null : Double.valueOf(limit.toString());
    }
}
