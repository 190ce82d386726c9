package com.soldanor.mqtt_extender.session3;

/** The status an {@link EventListener} is told with an event. */
public interface EventStatus {
}
