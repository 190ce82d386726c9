package com.soldanor.l;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Implements {@link InvocationHandler#invoke(Object, Method, Object[])} by forwarding every call to an {@link Invoker}.
 */
final class ForwardingInvocationHandler implements InvocationHandler {

    final Invoker target;

    ForwardingInvocationHandler(Invoker target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return target.invoke(method, args);
    }

}
