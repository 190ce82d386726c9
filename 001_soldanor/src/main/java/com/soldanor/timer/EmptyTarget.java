package com.soldanor.timer;

/**
 * The target of a slot whose own target has been taken or has run; never run itself.
 */
final class EmptyTarget implements Target {
    @Override
    public void run(long handle) {
        throw new IllegalStateException("empty target run");
    }
}
