package com.soldanor.l;

/**
 * A failure in calling a target through an invoker (see ai), other than an exception thrown by
 * the target itself.
 */
public class a0 extends RuntimeException {

    public a0(Throwable cause) {
        super(cause);
    }
}
