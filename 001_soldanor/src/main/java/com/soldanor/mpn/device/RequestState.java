package com.soldanor.mpn.device;

/**
 * The life of a Request: Created, Submitted to the device manager, then one final state.
 */
public enum RequestState {
    Created, Submitted, Completed, FailedForControlExc, FailedForRequestExc, FailedForInternalExc, Aborted, TimedOut
}
