/*
 * Holds a Registry and two Object values that are set at construction and have no setters. The
 * getters return them untyped, so callers must cast them.
 */
package com.soldanor.mqtt_extender.packetflow;

class Pair {
  final Registry registry;
  private Object first;
  private Object second;

  public Pair(Registry registry, Object first, Object second) {
    this.registry = registry;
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
