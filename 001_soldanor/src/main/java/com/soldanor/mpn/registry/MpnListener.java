package com.soldanor.mpn.registry;

/**
 * Hears the events the registry dispatches: all of them, or those of one device or subscription.
 */
public interface MpnListener {

    void onEvent(MpnEvent event);
}
