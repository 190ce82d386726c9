/*
 * Runs each call of the delegate invoker with the given class loader set as the thread's context
 * class loader, then puts back the loader that was there before.
 */
package com.soldanor.l;

import java.lang.reflect.Method;

/**
 * Allows to invoke an object method using a specific {@link ClassLoader}
 */
final class ClassLoaderInvoker extends Invoker {

    final Invoker delegate;

    final ClassLoader classLoader;

    ClassLoaderInvoker(Invoker delegate, ClassLoader classLoader) {
        this.delegate = delegate;
        this.classLoader = classLoader;
    }

    @Override
    public Object getTarget() {
        return delegate.getTarget();
    }

    @Override
    public Object invoke(Method method, Object[] args) throws Throwable {
        ClassLoader current = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(classLoader);
            return delegate.invoke(method, args);
        } finally {
            // The restore happens in finally, so the previous loader returns even when the
            // delegate throws.
            Thread.currentThread().setContextClassLoader(current);
        }
    }

}
