package com.soldanor.l;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Implements {@link InvocationHandler#invoke(Object, Method, Object[])} by forwarding every call to an {@link ah}.
 */
final class ak implements InvocationHandler {

    final ah a;

    ak(ah target) {
        this.a = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return a.a(method, args);
    }

}
