package com.soldanor.l.util;

/**
 * An outcome to be used when 4 errors are possible for an operation.
 */
public class FailureOutcome4<E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
    extends FailureOutcome {

  /** The first possible error, or null if not set. */
  private E1 firstError2 = null;
  /** The second possible error, or null if not set. */
  private E2 secondError2 = null;
  /** The third possible error, or null if not set. */
  private E3 thirdError2 = null;
  /** The fourth possible error, or null if not set. */
  private E4 fourthError = null;

  /**
   * See {@link FailureOutcome#FailureOutcome(String)}.
   */
  public FailureOutcome4(String failureDescription) {
    super(failureDescription);
  }

  @Override
  void clearErrors() {
    super.clearErrors();
    this.firstError2 = null;
    this.secondError2 = null;
    this.thirdError2 = null;
    this.fourthError = null;
  }

  @Override
  boolean hasError() {
    return this.firstError2 != null || this.secondError2 != null
        || this.thirdError2 != null || this.fourthError != null || super.hasError();
  }

  /**
   * Marks this outcome as failed with a first possible error, replacing any
   * error set before.
   * 
   * @param firstError
   *          the first possible error
   */
  public void setFirstError2(E1 firstError) {
    synchronized (FailureOutcome.getCallbacks(this)) {
      assert FailureOutcome.holdsLock(this);
      try {
        assert !FailureOutcome.isCancelled(this);
        clearErrors();
        this.firstError2 = firstError;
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
        this.secondError2 = secondError;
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
  public void setThirdError2(E3 thirdError) {
    synchronized (FailureOutcome.getCallbacks(this)) {
      assert FailureOutcome.holdsLock(this);
      try {
        assert !FailureOutcome.isCancelled(this);
        clearErrors();
        this.thirdError2 = thirdError;
      } finally {
        assert FailureOutcome.holdsLock(this);
      }
    }
    FailureOutcome.notifyCallbacks(this);
  }

  /**
   * Marks this outcome as failed with a fourth possible error, replacing any
   * error set before.
   * 
   * @param fourthError
   *          the fourth possible error
   */
  public void setFourthError(E4 fourthError) {
    synchronized (FailureOutcome.getCallbacks(this)) {
      assert FailureOutcome.holdsLock(this);
      try {
        assert !FailureOutcome.isCancelled(this);
        clearErrors();
        this.fourthError = fourthError;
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
  private void deliver(FailureCallback listener) {
    if (FailureOutcome.isCancelled(this)) {
      return;
    }
    if (FailureOutcome.isMuted(this)) {
      return;
    }

    try {
      assert !FailureOutcome.isDelivering(this);
      FailureOutcome.setDelivering(this, true);
      listener.onFailure(this.firstError2, this.secondError2,
          this.thirdError2, this.fourthError, FailureOutcome.getDescription(this), FailureOutcome.getDescriptor(this));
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
  public void subscribe(FailureCallback listener) {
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
        FailureOutcome.getCallbacks(this).add(new FailureOutcome4Delivery(this, listener));
      } finally {
        assert FailureOutcome.holdsLock(this);
      }
    }
  }

  /**
   * Gives other classes of the package access to the private deliver().
   * 
   * @param that
   *          instance of {@code FailureOutcome4} to which deliver() is applied
   * @param listener
   *          the listener to be called
   */
  static <E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception>
    void deliverTo(FailureOutcome4<E1, E2, E3, E4> that, FailureCallback listener) {
    that.deliver(listener);
  }
}
