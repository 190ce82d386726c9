/*
 * Names the two states a device can be in: Active or Suspended.
 */
package com.soldanor.mpndb.enums;

public enum DeviceStatus {
  Active, Suspended
}
