/*
 * Fans each timing event out to two listeners with the same arguments, always calling second
 * before first; owner is stored but not read by the methods shown here.
 */
package com.soldanor.timer;

class CompositeListener implements TimingListener {
    final TimingListener second;

    final TimingListener first;

    final TimingFactory owner;

    CompositeListener(TimingFactory owner, TimingListener second, TimingListener first) {
      this.owner = owner;
      this.second = second;
      this.first = first;
    }

    @Override
    public void onEvent(long timestamp) {
      second.onEvent(timestamp);
      first.onEvent(timestamp);
    }

    @Override
    public void onEventWithId(int threadId, long t) {
      second.onEventWithId(threadId, t);
      first.onEventWithId(threadId, t);
    }
}
