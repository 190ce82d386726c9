package com.soldanor.l;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Abstract class that can be used to generically invoke any method dynamically on an object.<br>  
 * An invoker can be explicitly constructed with {@link Invoker#wrap(Object)}, or can be used through {@link #proxy(Class, Invoker)}, which creates a proxy forwarding its calls to the invoker.
 */

public abstract class Invoker {

    /**
     * Returns the target object of this invoker.
     * @return the target object
     */
    public abstract Object getTarget();

    public abstract Object invoke(Method method, Object[] args) throws Throwable;

    /**
     * Creates a direct invoker that simply invokes the {@link Method#invoke} on the target object.
     * This method is the same as using {@link DirectInvoker#DirectInvoker(Object)} directly
     * @param target the target object
     * @return the new invoker
     */
    public static Invoker wrap(Object target) {
        return new DirectInvoker(target);
    }

    
    /**
     * Creates a proxy instance of the specified interface that just forwards all its calls to the specified handler
     * @param <T> the proxied interface type
     * @param proxyInterface the interface to implement
     * @param handler the invoker receiving the calls
     * @return the proxy instance
     */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> proxyInterface, Invoker handler) {
        return (T) Proxy.newProxyInstance(proxyInterface.getClassLoader(), new Class[] { proxyInterface }, new ForwardingInvocationHandler(handler));
    }
    
    
    /**
     * Wraps the specified invoker so that its calls run with the given context class loader
     * 
     *  @param invoker the original {@link Invoker} instance
     *  @param classLoader the {@link ClassLoader} to use in the wrap; if null, the class loader of the target is used
     * @return the wrapped {@link Invoker}
     */
    public static Invoker chain(Invoker invoker, ClassLoader classLoader) {
        final ClassLoader targetClassLoader;
        if (InvokerState.mode() == 0) {
            if (classLoader != null)
                targetClassLoader = classLoader;
            else
                targetClassLoader = invoker.getTarget().getClass().getClassLoader();
            return new ClassLoaderInvoker(invoker, targetClassLoader);
        } else
            return new ClassLoaderInvoker(invoker, invoker.getTarget().getClass().getClassLoader());
    }
}
