package com.soldanor.session2;

/** How a request of a session ended. */
public enum RequestOutcome {
    SUCCEEDED, FAILED, ABORTED
}
