/*
 * Single-method callback through which a failure is reported as a Throwable.
 */
package com.soldanor.mqtt_extender.callbacks2;

public interface ErrorCallback {
    
    void fail(Throwable t);

}
