package com.soldanor.l;

import java.lang.reflect.Method;

/**
 * Allows to invoke an object method using a specific {@link ClassLoader}
 */
final class aj extends ah {

    final ah b;

    final ClassLoader a;

    aj(ah delegate, ClassLoader classLoader) {
        this.b = delegate;
        this.a = classLoader;
    }

    @Override
    public Object a() {
        return b.a();
    }

    @Override
    public Object a(Method method, Object[] args) throws Throwable {
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(a);
            return b.a(method, args);
        } finally {
            Thread.currentThread().setContextClassLoader(current);
        }
    }

}
