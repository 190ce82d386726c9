package com.soldanor.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Calls the methods of a target object by reflection, so that wrappers can run code around each
 * call; proxy() gives an interface implementation that calls through an invoker.
 */
public abstract class Invoker {

    public abstract Object getTarget();

    /** Calls the method on the target; what the method throws is thrown as it is. */
    public abstract Object invoke(Method method, Object[] args) throws Throwable;

    /** An invoker calling the target directly. */
    public static Invoker wrap(final Object target) {
        return new Invoker() {
            @Override
            public Object getTarget() {
                return target;
            }

            @Override
            public Object invoke(Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
        };
    }

    /**
     * An invoker running the calls of invoker with the given context class loader (when null, the
     * class loader of the target's class).
     */
    public static Invoker chain(final Invoker invoker, ClassLoader classLoader) {
        final ClassLoader loader = classLoader != null ? classLoader : invoker.getTarget().getClass().getClassLoader();
        return new Invoker() {
            @Override
            public Object getTarget() {
                return invoker.getTarget();
            }

            @Override
            public Object invoke(Method method, Object[] args) throws Throwable {
                Thread thread = Thread.currentThread();
                ClassLoader previous = thread.getContextClassLoader();
                thread.setContextClassLoader(loader);
                try {
                    return invoker.invoke(method, args);
                } finally {
                    thread.setContextClassLoader(previous);
                }
            }
        };
    }

    /** An implementation of the interface whose calls go through the invoker. */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, final Invoker invoker) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> invoker.invoke(method, args));
    }
}
