package com.soldanor.filter;

import com.soldanor.g.cache.ItemState;
import com.soldanor.g.cache.ItemStats;
import com.soldanor.l.util.NumberSequence;

/**
 * Base class for items that carry an expiration deadline. An expiration interval is requested through
 * {@link #requestInterval()} and started through {@link #startInterval(long)}; derived classes provide the extent of the
 * interval through {@link #delay()} and their readiness through {@link #isReady()}.
 */
public abstract class ExpirableItem extends ItemStats {
  public ExpirableItem(ItemState state, int lastCount, NumberSequence itemNumbers) {
    super(state, lastCount, itemNumbers);
  }

  /**
   * The deadline of this object in milliseconds, initialized at construction time.
   */
  private long deadline = System.currentTimeMillis();

  /** true when an expiration interval has been requested but not started */
  private boolean pending = false;

  /**
   * Requests that an expiration interval be started.
   */
  @Override
  public void requestInterval() {
    pending = true;
  }

  /**
   * Gives the duration of the next expiration interval.
   * 
   * @return an elapsing time in milliseconds
   */
  protected abstract long delay();

  /**
   * Gives the deadline of this object.
   * 
   * @return 0 when the object has been invalidated, an absolute time in milliseconds otherwise.
   */
  @Override
  public long getDeadline() {
    // An invalidated item reports 0, while the stored deadline stays unchanged.
    return isInvalidated() ? 0 : deadline;
  }

  /**
   * Updates the deadline to the new value only if the new value is higher than the current one.
   * 
   * @param expirationMillis
   *          the expiration time in milliseconds
   */
  @Override
  public void extendDeadline(long expirationMillis) {
    // The deadline only moves later here; for example, extending 5000 with 3000 keeps 5000.
    if (deadline < expirationMillis) {
      deadline = expirationMillis;
    }
  }

  /**
   * @return true when an expiration interval has been requested and the object is ready.
   */
  @Override
  public boolean isIntervalRequested() {
    // A request stays pending until the item becomes ready or the request is cleared.
    return pending && this.isReady();
  }

  /**
   * @return true, when the object is ready to start an expiration interval
   */
  public abstract boolean isReady();

  /**
   * @return the deadline obtained by adding the delay to the given time
   */
  protected long deadlineFrom(long currentTime, long delay) {
    return currentTime + delay;
  }

  /**
   * Sets the deadline at the given delay from the given start time.
   * 
   * @param startTimeMillis
   *          the start of the expiration interval in milliseconds
   * @param interval
   *          a duration in milliseconds
   */
  protected void setDeadline(long startTimeMillis, long interval) {
    // Unlike extendDeadline, this overwrites and may move the deadline earlier; start 1000 plus
    // interval 250 gives 1250.
    deadline = deadlineFrom(startTimeMillis, interval);
    // Checked only with assertions enabled; a bare delay with no absolute start time fails it.
    assert deadline > System.currentTimeMillis() / 2;
  }

  /**
   * Starts an expiration interval at the given time, lasting the value returned by {@link #delay()}.
   */
  @Override
  public final void startInterval(long time) {
    // This leaves the pending request set; clearIntervalRequest resets it.
    setDeadline(time, delay());
  }

  /**
   * Resets the request made by {@link #requestInterval()}.
   */
  @Override
  public void clearIntervalRequest() {
    pending = false;
  }

  @Override
  public long getScore() {
    return 0;
  }
}
