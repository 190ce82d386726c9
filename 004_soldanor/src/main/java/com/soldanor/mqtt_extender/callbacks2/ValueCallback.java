/*
 * Generic single-method callback that receives one value of type T.
 */
package com.soldanor.mqtt_extender.callbacks2;

public interface ValueCallback<T> {

    void accept(T deliveryData);
    
}
