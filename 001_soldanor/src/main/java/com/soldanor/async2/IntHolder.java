package com.soldanor.async2;

class IntHolder {

    public int value;

    private IntHolder() {
    }

    IntHolder(ScheduledInvoke unused) {
        this();
    }

}
