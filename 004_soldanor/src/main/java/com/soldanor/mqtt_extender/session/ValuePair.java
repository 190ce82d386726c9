/*
 * Holder for two untyped values and the DeliveryQueue they belong to. The values are set only in
 * the constructor and read only through the getters.
 */
package com.soldanor.mqtt_extender.session;

class ValuePair {
  private Object first;
  private Object second;
  
  @SuppressWarnings("unused")
  final DeliveryQueue owner;
  
  public ValuePair(DeliveryQueue owner, Object first, Object second) {
    this.owner = owner;
    this.first = first;
    this.second = second;
  }

  public Object getFirst() {
    return first;
  }

  public Object getSecond() {
    return second;
  }
}
