package com.soldanor.interfaces.metadata;

/** Identifies a mobile device that receives push notifications. */
public interface MpnDeviceInfo {
}
