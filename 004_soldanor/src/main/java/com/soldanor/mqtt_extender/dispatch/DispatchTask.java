/*
 * Runnable that, when run, packs its owner, topic and session into a new DispatchPair and hands it
 * to the static Dispatcher.dispatch on whichever thread runs it.
 */
package com.soldanor.mqtt_extender.dispatch;

class DispatchTask implements Runnable {

  final Dispatcher owner;
  
  final Object topic;
  final Object session;
  
  DispatchTask(Dispatcher owner, Object topic, Object session) {
    this.owner = owner;
    this.topic = topic;
    this.session = session;
  }
  
  @Override
  public void run() {
    DispatchPair rc = new DispatchPair(owner, topic, session);
    Dispatcher.dispatch(owner, rc);
  }

}
