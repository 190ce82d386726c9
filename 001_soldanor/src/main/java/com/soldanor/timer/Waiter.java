package com.soldanor.timer;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

final class Waiter extends Node {

  /**
   * The semaphore the waiting thread blocks on; it starts with no permits.
   */
  public final Semaphore permit = new Semaphore(0);

  /**
   * Whether this entry has been signaled.
   */
  private final AtomicBoolean signaled = new AtomicBoolean(false);

  /**
   * The timestamp associated with this entry.
   */
  public volatile long timestamp;

  /**
   * Whether this entry has a succeeding node.
   * 
   * @return true or false
   */
  public boolean isLinked() {
    return this.next != null;
  }
  
  /**
   * Checks whether this entry has been signaled.
   * 
   * @return true if signaled, false else
   */
  public boolean isSignaled() {
    return this.signaled.get();
  }

  /**
   * Marks this entry as signaled.
   * 
   * @return true if this call set the signal, false if it was already set
   */
  public boolean trySignal() {
    return this.signaled.compareAndSet(false, true);
  }

  /**
   * Clears the signal of this entry.
   * 
   * @return true if this call cleared the signal, false if it was not set
   */
  public boolean clearSignal() {
    return this.signaled.compareAndSet(true, false);
  }
  
  /**
   * Whether the semaphore of this entry has a permit available.
   * 
   * @return true if a permit is available, false else
   */
  public boolean hasPermit() {
    return this.permit.availablePermits() > 0;
  }
}
