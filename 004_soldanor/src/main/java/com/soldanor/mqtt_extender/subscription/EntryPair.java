/*
 * Pairs two untyped values with the Store that owns them; EntryTask builds one when it runs and
 * passes it to Store.complete.
 */
package com.soldanor.mqtt_extender.subscription;

class EntryPair {

  final Store owner;

  private Object first;
  private Object second;

  public EntryPair(Store owner, Object first, Object second) {
    this.owner = owner;
    this.first = first;
    this.second = second;
  }

  public Object getFirst() {return first;}
  public Object getSecond() {return second;}

}
