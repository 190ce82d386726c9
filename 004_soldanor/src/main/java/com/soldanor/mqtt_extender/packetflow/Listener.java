/*
 * Single-method callback interface that receives one value of type E.
 */
package com.soldanor.mqtt_extender.packetflow;

public interface Listener<E> {

  public void accept(E arg);
}
