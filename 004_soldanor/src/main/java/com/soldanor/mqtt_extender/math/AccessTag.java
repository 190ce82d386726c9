package com.soldanor.mqtt_extender.math;

/**
 * Marks the package-internal constructors.
 */
final class AccessTag {
}
