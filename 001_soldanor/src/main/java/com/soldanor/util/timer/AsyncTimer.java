package com.soldanor.util.timer;

/** The Scheduler under the name the asynchronous calls use. */
public class AsyncTimer extends Scheduler {
    public AsyncTimer(String name) {
        super(name);
    }
}
