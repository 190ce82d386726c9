/*
 * A mutable int box; the second constructor ignores its argument.
 */
package com.soldanor.async2;

class IntHolder {

    public int value;

    IntHolder() {
    }

    IntHolder(ScheduledInvoke unused) {
        this();
    }

}
