package com.soldanor.timer;

import java.util.TimerTask;

/**
 * Adapts a {@link TimerTask} to a tick listener: the task is run on every tick.
 */
class ScheduledTaskWrapper implements TickListener {

  final TimerTask task;
  final TimerScheduler scheduler;

  ScheduledTaskWrapper(TimerScheduler scheduler, TimerTask task) {
    this.scheduler = scheduler;
    this.task = task;
  }

  @Override
  public void onTick(long timestamp) {
    task.run();
  }

}
