package com.soldanor.mpndb.enums;

/**
 * What a command asks the module that handles a device to do.
 */
public enum CommandType {
  startSubscription, restartSubscription, stopSubscription, restartDeviceSubscriptions, stopDeviceSubscriptions,
  updateDeviceBadge, deleteDevice
}
