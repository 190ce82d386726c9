/*
 * A Runnable that, when executed, wraps its key and value in an EntryPair and passes it to
 * Store.complete on the thread running it.
 */
package com.soldanor.mqtt_extender.subscription;

class EntryTask implements Runnable {

  final Store owner;
  final Object key;
  final Object value;

  EntryTask(Store owner, Object key, Object value) {
    this.owner = owner;
    this.key = key;
    this.value = value;
  }

  @Override
  public void run() {
    EntryPair pair = new EntryPair(owner, key, value);
    com.soldanor.mqtt_extender.subscription.Store.complete(owner, pair);
  }

}
