package com.soldanor.l;

/**
 * A failure in calling a target through an invoker (see DirectInvoker), other than an exception thrown by
 * the target itself.
 */
public class InvocationFailure extends RuntimeException {

    public InvocationFailure(Throwable cause) {
        super(cause);
    }
}
