/*
 * Holds a topic and a session as plain Objects together with its RequestSender owner; getFirst
 * returns the topic and getSecond the session.
 */
package com.soldanor.mqtt_extender.callback2;

class TaskPair {

  final RequestSender owner;

  private Object topic;
  private Object session;

  public TaskPair(RequestSender owner, Object topic, Object session) {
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
