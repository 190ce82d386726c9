/*
 * Runs one tick of a TickListener as a TimerTask, passing it the fixed scheduled time. It can
 * report to a TaskMonitor how long the task waited since its start time. The constructor keeps the
 * listener as a gate only when it is a TickGate and BaseContext.getFlags() returns null. With a
 * gate, run first asks it whether to tick. Throwables raised while ticking are logged under logTag
 * instead of escaping run.
 */
package com.soldanor.timer;

import java.util.TimerTask;

class DispatchTask extends TimerTask {
  private static final String logTag;

  static {
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    // inputs of at most one character get their first character decoded before the length check
    boolean decodeFirst = length <= 1;
    while (decodeFirst || index < length) {
      decodeFirst = false;
      int key;
      switch (index % 7) {
        case 0:
          key = 119;
          break;
        case 1:
          key = 93;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 5;
          break;
        case 4:
          key = 101;
          break;
        case 5:
          key = 92;
          break;
        default:
          key = 61;
          break;
      }
      chars[index] = (char) (chars[index] ^ (33 ^ key));
      index++;
    }
    logTag = new String(chars).intern();
  }

  private final TickListener listener;

  private TickGate gate;

  private final long scheduledTime;

  private final long startTime;

  private TaskMonitor monitor;

  public DispatchTask(TickListener listener, long schedule, long startTime) {
    final int[] flags = BaseContext.getFlags();
    this.scheduledTime = schedule;
    this.listener = listener;
    this.startTime = startTime;

    if (listener instanceof TickGate) {
      gate = (TickGate) listener;
      if (flags == null) {
        return;
      }
    }
    gate = null;
  }

  public void setMonitor(TaskMonitor monitor) {
    this.monitor = monitor;
  }

  @Override
  public final void run() {
    final int[] flags = BaseContext.getFlags();
    // The monitor is read once into a local, so the null check and the call use the same reference
    // even if setMonitor runs at the same time.
    final TaskMonitor ttest = this.monitor;
    if (ttest != null) {
      final long time = System.currentTimeMillis();
      // Milliseconds between startTime and now: a startTime of 1000 and a time of 1250 give 250.
      final long timeWaited = time - startTime;
      ttest.taskStarted(timeWaited, time, this);
    }

    try {
      if (gate == null) {
        listener.onTick(scheduledTime);
        if (flags == null) {
          return;
        }
      }
      if (gate.shouldRun(scheduledTime)) {
        listener.onTick(scheduledTime);
      }
    } catch (Throwable t) {
      TimerScheduler.getLogger().logError(logTag, t);
    }
  }
}
