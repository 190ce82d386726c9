/*
 * Reports four yes-or-no session states: open, closed, bound, pending.
 */
package com.soldanor.session.api;

public interface StateFlags {
    boolean isOpen();

    boolean isClosed();

    boolean isBound();

    boolean isPending();
}
