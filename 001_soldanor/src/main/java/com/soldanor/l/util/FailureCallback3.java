package com.soldanor.l.util;

/**
 * Callback that receives the five failure slots of a FailureOutcome3 in a single call.
 */
public abstract class FailureCallback3 {
    public abstract void onFailure(Exception e1, Exception e2, Exception e3, RuntimeException e4, Error e5);
}
