package com.soldanor.request;

import com.soldanor.client.ClientInfo;
import com.soldanor.session.RequestState;
import com.soldanor.util.ParameterValue;

import java.util.HashMap;
import java.util.Map;

/** A client's request parameters by name, with the credentials the request carries (null: none) and what it tells of its client. */
public class RequestParameters {
    private final Map<String, ParameterValue> values = new HashMap<String, ParameterValue>();

    private final RequestState credentials;

    private final ClientInfo client;

    public RequestParameters(Map<String, String> values, RequestState credentials, ClientInfo client) {
        values.forEach((name, value) -> this.values.put(name, new ParameterValue(value)));
        this.credentials = credentials;
        this.client = client;
    }

    /** The value of the parameter, or null when the request has none. */
    public ParameterValue get(String name) {
        return values.get(name);
    }

    public boolean contains(String name) {
        return values.containsKey(name);
    }

    public RequestState getCredentials() {
        return credentials;
    }

    public ClientInfo getClientInfo() {
        return client;
    }
}
