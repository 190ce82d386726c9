package com.soldanor.mpn.execution;

/**
 * Hears when an Operation ends, well or not.
 */
public interface OperationCallback {

    void onComplete(Operation operation);

    void onFailure(Operation operation, Throwable exception);
}
