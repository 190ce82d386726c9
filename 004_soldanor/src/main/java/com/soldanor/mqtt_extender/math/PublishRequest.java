package com.soldanor.mqtt_extender.math;

/**
 * Listens to a collector's latency measurements.
 */
public interface PublishRequest {

  void onReset();

  void onReport();
}
