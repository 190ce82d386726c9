/*
 * A one-method callback that is handed a Throwable through onError.
 */
package com.soldanor.mqtt_extender.session;

public interface ErrorListener {

    void onError(Throwable error);
}
