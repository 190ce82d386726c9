/*
 * Pairs two untyped values with the Dispatcher that owns them; ResultTask builds one when it runs
 * and passes it to Dispatcher.complete.
 */
package com.soldanor.mqtt_extender.connection2;

class CallbackEntry {

  final Dispatcher owner;

  private Object first;
  private Object second;

  public CallbackEntry(Dispatcher owner, Object first, Object second) {
    this.owner = owner;
    this.first = first;
    this.second = second;
  }

  public Object getFirst() {return first;}
  public Object getSecond() {return second;}

}
