package com.soldanor.l.util;

import java.util.List;

/**
 * The events' outcome (BaseEvent) under the names the failure outcomes use: a cancelled outcome takes
 * no further failures, a muted one delivers to no callback.
 */
public class FailureOutcome extends BaseEvent {

    public FailureOutcome(String failureDescription) {
        super(failureDescription);
    }

    void clearErrors() {
        reset();
    }

    static List<Runnable> getCallbacks(FailureOutcome outcome) {
        return getListeners(outcome);
    }

    static boolean holdsLock(FailureOutcome outcome) {
        return checkInvariant(outcome);
    }

    static boolean isCancelled(FailureOutcome outcome) {
        return isClosed(outcome);
    }

    static boolean isMuted(FailureOutcome outcome) {
        return BaseEvent.isCancelled(outcome);
    }

    static boolean isDelivering(FailureOutcome outcome) {
        return isFiring(outcome);
    }

    static void setDelivering(FailureOutcome outcome, boolean delivering) {
        setFiring(outcome, delivering);
    }

    static RuntimeException getDescription(FailureOutcome outcome) {
        return getRuntimeException(outcome);
    }

    static Error getDescriptor(FailureOutcome outcome) {
        return getError(outcome);
    }

    static void notifyCallbacks(FailureOutcome outcome) {
        notifyListeners(outcome);
    }
}
