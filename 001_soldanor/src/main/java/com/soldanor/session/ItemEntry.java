package com.soldanor.session;

/** A request queued to a session for processing. */
public class ItemEntry {
}
