package com.soldanor.mqtt_extender.metrics;

/**
 * Receives the traffic, subscription and request events that the extension accounts for.
 */
public interface StatsListener {

    void recordSent();

    void recordReceived();

    void onSubscribe(String feed, boolean uniq);

    void onUnsubscribe(String feed);

    void onTopicAlias(String feed, String who, boolean uniq);

    void onTopicAliasRemoved(String feed);

    void onRequestStart();

    void addInFlight(int delta);

    void onRequestEnd();

    void addSubscriber(String feed, String id);

    void removeSubscriber(String feed, String id);
}
