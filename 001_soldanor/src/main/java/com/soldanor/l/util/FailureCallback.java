/*
 * Abstract callback bound to one FailureOutcome4; subclasses implement onFailure, which takes four
 * exceptions, a runtime exception and an error.
 */
package com.soldanor.l.util;

public abstract class FailureCallback {

    final FailureOutcome4 owner;

    public FailureCallback(FailureOutcome4 owner) {
        this.owner = owner;
    }

    public abstract void onFailure(Exception e1, Exception e2, Exception e3, Exception e4, RuntimeException e5, Error e6);

    public final FailureOutcome4 getOwner() {
        return owner;
    }
}
