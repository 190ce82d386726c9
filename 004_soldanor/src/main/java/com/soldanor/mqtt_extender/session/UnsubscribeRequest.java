package com.soldanor.mqtt_extender.session;

/**
 * An UNSUBSCRIBE a client sent, with the id the client gave it: the UNSUBACK goes back to the client under
 * that id.
 */
public class UnsubscribeRequest {

    private final int requestId;
    private final String[] topicFilters;

    public UnsubscribeRequest(int requestId, String... topicFilters) {
        this.requestId = requestId;
        this.topicFilters = topicFilters;
    }

    public int getRequestId() {
        return requestId;
    }

    public String[] getTopicFilters() {
        return topicFilters;
    }
}
