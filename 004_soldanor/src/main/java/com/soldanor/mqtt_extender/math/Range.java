package com.soldanor.mqtt_extender.math;

/**
 * A pair of bounds.
 */
interface Range {

  double getLower();

  double getUpper();
}
