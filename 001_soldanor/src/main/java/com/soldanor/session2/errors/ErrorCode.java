package com.soldanor.session2.errors;

import com.soldanor.buffer.Slot;
import com.soldanor.session2.buffer.SlotFilter;

/** Why a session asked for by its id cannot be had. */
public class ErrorCode extends SlotFilter {
    /** The id was not made by this server. */
    public static final Slot NOT_LOCAL = new Slot("NOT_LOCAL");
    public static final Slot NOT_FOUND = new Slot("NOT_FOUND");
    public static final Slot EXPIRED = new Slot("EXPIRED");
}
