package com.soldanor.mpn.device;

/**
 * The operations an MPN request asks of the device manager.
 */
public enum DeviceCommand {
    RegisterDevice, SuspendDevice, ActivateSubscription, DeactivateSubscriptions, ResetBadge, IncrementBadge,
    MarkAsTriggered
}
