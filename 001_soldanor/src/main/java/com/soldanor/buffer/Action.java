/*
 * Contract for a single unit of work whose execution may throw AbstractPollingHandler.
 */
package com.soldanor.buffer;

import com.soldanor.table.internal.AbstractPollingHandler;

public interface Action {
    void execute() throws AbstractPollingHandler;
}
