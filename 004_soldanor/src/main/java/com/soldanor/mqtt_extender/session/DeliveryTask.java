/*
 * Runnable that, when run, wraps its two stored values in a ValuePair and hands it to the
 * DeliveryQueue it was built for.
 */
package com.soldanor.mqtt_extender.session;

class DeliveryTask implements Runnable {

  final Object first;
  final Object second;

  final DeliveryQueue target;

  DeliveryTask(DeliveryQueue owner, Object first, Object second) {
    this.target = owner;
    this.first = first;
    this.second = second;
  }

  @Override
  public void run() {
    // The pair is built when the task runs, on the executor thread, not when the task is created.
    ValuePair task = new ValuePair(target, first, second);
    target.deliver(task);
  }
}
