/*
 * Holds a topic and a session as plain Objects together with its Dispatcher owner; getFirst
 * returns the topic and getSecond the session.
 */
package com.soldanor.mqtt_extender.dispatch;

class DispatchPair {
  
  final Dispatcher owner;
  
  private Object topic;
  private Object session;

  public DispatchPair(Dispatcher owner, Object topic, Object session) {
    this.owner = owner;
    this.topic = topic;
    this.session = session;
  }

  public Object getFirst() {
    return this.topic;
  }

  public Object getSecond() {
    return this.session;
  }
}
