/*
 * A Runnable that, when executed, wraps its key and value in a CallbackEntry and passes it to
 * Dispatcher.complete on the thread running it.
 */
package com.soldanor.mqtt_extender.connection2;

class ResultTask implements Runnable {

  final Dispatcher owner;
  final Object key;
  final Object value;

  ResultTask(Dispatcher owner, Object key, Object value) {
    this.owner = owner;
    this.key = key;
    this.value = value;
  }

  @Override
  public void run() {
    CallbackEntry pair = new CallbackEntry(owner, key, value);
    Dispatcher.complete(owner, pair);
  }

}
