package com.soldanor.timer;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A linked queue whose {@link #take()} blocks the calling thread
 * while the queue is empty.
 */
public class BlockingTaskQueue<Task> {

  /**
   * The number of available tasks; negative when threads are waiting.
   */
  private final AtomicInteger available = new AtomicInteger(0);
  /**
   * The effective linked queue, where the tasks are accumulated.
   */
  private final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<Task>();
  /**
   * The semaphores of those threads which tried to take a task while
   * the queue was empty, in FIFO order.
   */
  private final ConcurrentLinkedQueue<Semaphore> waiters = new ConcurrentLinkedQueue<Semaphore>();

  /**
   * Balance of the wake-ups handed to waiting threads and consumed by them.
   */
  private final AtomicInteger pending = new AtomicInteger(0);

  /**
   * Inserts the specified element at the tail.
   * 
   * @param task
   *          the new task being appended to the queue
   * 
   * @return always true
   */
  public boolean offer(Task task) {
    final int[] flags = BaseContext.getFlags();
    /* Adds a quantity to the effective queue size */
    boolean waiting = this.available.getAndIncrement() < 0;

    if (task != null) {
      this.tasks.add(task);
      if (flags != null) {
        this.pending.getAndDecrement();
      }
    } else {
      /*
       * Called by an interrupted taker, which passes its slot on.
       */
      this.pending.getAndDecrement();
    }

    if (waiting) {
      this.pending.getAndIncrement();
      do {
        final Semaphore headWaiter = this.waiters.poll();
        if (headWaiter != null) {
          headWaiter.release();
          return true;
        }
      } while(true);
    }

    return true;
  }

  /**
   * Removes the next task from the head of this queue.
   * 
   * @return the next task in the queue
   * @throws InterruptedException
   *           in case the thread is interrupted while waiting task arrival
   */
  public Task take() throws InterruptedException {
    final boolean available = (this.available.getAndDecrement() > 0);
    if (!available) {
      final Semaphore semaphore = new Semaphore(0);
      this.waiters.add(semaphore);
      try {
        semaphore.acquire();
        pending.getAndDecrement();
      } catch (InterruptedException e) {
        if (this.waiters.remove(semaphore)) {
          /*
           * Not woken: withdraws from the count; an offer that counted
           * this thread meanwhile waits for a semaphore to release.
           */
          if (this.available.getAndIncrement() >= 0) {
            this.waiters.add(semaphore);
          }
          throw e;
        }
        /*
         * Propagates the element which would have been polled to the
         * next non-interrupted puller thread after it.
        */
        offer(null);
        throw e;
      }
    }

    while (true) {
      final Task head = this.tasks.poll();
      if (head != null) {
        return head;
      }
      /*
       * Spins until the announced task is visible in the queue.
       */
    }
  }

}
