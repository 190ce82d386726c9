package com.soldanor.adapter;

import com.soldanor.adapter.api.FilterErrors;
import com.soldanor.client.RequestMode;
import com.soldanor.client.items.ItemException;

/** A session's filter refuses a request, for a reason ({@link FilterErrors}) the client is told. */
public class FilterException extends ItemException {
    private final RequestMode reason;

    public FilterException(RequestMode reason, String message) {
        super(message);
        this.reason = reason;
    }

    public boolean isLimitError() {
        return reason == FilterErrors.LIMIT;
    }

    public String getLogMessage() {
        return reason.name + ": " + getMessage();
    }

    /** Whether the reason carries the failure behind it, told to the client as details. */
    public boolean hasDetails() {
        return reason.cause != null;
    }

    public String getDetails() {
        return reason.cause.getMessage();
    }
}
