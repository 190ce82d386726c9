package com.soldanor.l.util;

/**
 * An outcome to be used when 3 errors are possible for an operation.
 */
public class FailureOutcome3<E1 extends Exception, E2 extends Exception, E3 extends Exception> extends FailureOutcome {
  /** The first possible error, or null if not set. */
  private E1 firstError = null;
  /** The second possible error, or null if not set. */
  private E2 secondError = null;
  /** The third possible error, or null if not set. */
  private E3 thirdError = null;

  /**
   * See {@link FailureOutcome#FailureOutcome(String)}.
   */
  public FailureOutcome3(String failureDescription) {
    super(failureDescription);
  }

  @Override
  void clearErrors() {
    super.clearErrors();
    this.firstError = null;
    this.secondError = null;
    this.thirdError = null;
  }

  @Override
  boolean hasError() {
    return this.firstError != null || this.secondError != null || this.thirdError != null || super.hasError();
  }

  /**
   * Marks this outcome as failed with a first possible error, replacing any
   * error set before.
   * 
   * @param firstError
   *          the first possible error
   */
  public void setFirstError(E1 firstError) {
    synchronized (FailureOutcome.getCallbacks(this)) {
      assert FailureOutcome.holdsLock(this);
      try {
        assert !FailureOutcome.isCancelled(this);
        clearErrors();
        this.firstError = firstError;
      } finally {
        assert FailureOutcome.holdsLock(this);
      }
    }
    FailureOutcome.notifyCallbacks(this);
  }

  /**
   * Marks this outcome as failed with a second possible error, replacing any
   * error set before.
   * 
   * @param secondError
   *          the second possible error
   */
  public void setSecondError(E2 secondError) {
    synchronized (FailureOutcome.getCallbacks(this)) {
      assert FailureOutcome.holdsLock(this);
      try {
        assert !FailureOutcome.isCancelled(this);
        clearErrors();
        this.secondError = secondError;
      } finally {
        assert FailureOutcome.holdsLock(this);
      }
    }
    FailureOutcome.notifyCallbacks(this);
  }

  /**
   * Marks this outcome as failed with a third possible error, replacing any
   * error set before.
   * 
   * @param thirdError
   *          the third possible error
   */
  public void setThirdError(E3 thirdError) {
    synchronized (FailureOutcome.getCallbacks(this)) {
      assert FailureOutcome.holdsLock(this);
      try {
        assert !FailureOutcome.isCancelled(this);
        clearErrors();
        this.thirdError = thirdError;
      } finally {
        assert FailureOutcome.holdsLock(this);
      }
    }
    FailureOutcome.notifyCallbacks(this);
  }

  /**
   * Delivers the outcome by calling the specified listener.
   * 
   * @param listener
   *          the listener to be called
   */
  private void deliver(FailureCallback3 listener) {
    if (FailureOutcome.isCancelled(this)) {
      return;
    }
    if (FailureOutcome.isMuted(this)) {
      return;
    }
    try {
      assert !FailureOutcome.isDelivering(this);
      FailureOutcome.setDelivering(this, true);
      listener.onFailure(this.firstError, this.secondError,
          this.thirdError, FailureOutcome.getDescription(this), FailureOutcome.getDescriptor(this));
    } finally {
      FailureOutcome.setDelivering(this, false);
    }
  }

  /**
   * Binds the specified listener to this outcome. If the outcome is already
   * completed, the listener is called at once.
   * 
   * @param listener
   *          the listener being bound to the outcome
   */
  public void subscribe(FailureCallback3 listener) {
    int n = ByteSequence.getOffset();
    synchronized (FailureOutcome.getCallbacks(this)) {
      assert FailureOutcome.holdsLock(this);
      try {
        if (FailureOutcome.isCompleted(this)) {
          assert FailureOutcome.getCallbacks(this).isEmpty();
          deliver(listener);

          // with a zero offset the listener is not queued as well
          if (n == 0) {
            return;
          }
        }
        FailureOutcome.getCallbacks(this).add(new FailureOutcome3Delivery(this, listener));
      } finally {
        assert FailureOutcome.holdsLock(this);
      }
    }
  }

  /**
   * Gives other classes of the package access to the private deliver().
   * 
   * @param that
   *          instance of {@code FailureOutcome3} to which deliver() is applied
   * @param listener
   *          the listener to be called
   */
  static <E1 extends Exception, E2 extends Exception, E3 extends Exception>
  void deliverTo(FailureOutcome3<E1, E2, E3> that, FailureCallback3 listener) {
    that.deliver(listener);
  }
}
