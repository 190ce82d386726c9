package com.soldanor.mqtt_extender.callback2;

/**
 * Callback interface notified of an error.
 */
public interface ErrorListener {
    /**
     * Notifies about an error.
     *
     * @param e error
     */
    void onError(Throwable e);
}
