package com.soldanor.session2.buffer;

/** Base of the sets of request states a session's buffer filters on. */
public abstract class SlotFilter {
}
