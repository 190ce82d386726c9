package com.soldanor.l;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Abstract class that can be used to generically invoke any method dynamically on an object.<br>  
 * An invoker can be explicitly constructed with {@link ah#a(Object)}, or can be used through {@link #a(Class, ah)}, which creates a proxy forwarding its calls to the invoker.
 */

public abstract class ah {

    /**
     * Returns the target object of this invoker.
     * @return the target object
     */
    public abstract Object a();

    public abstract Object a(Method method, Object[] args) throws Throwable;

    /**
     * Creates a direct invoker that simply invokes the {@link Method#invoke} on the target object.
     * This method is the same as using {@link ai#ai(Object)} directly
     * @param target the target object
     * @return the new invoker
     */
    public static ah a(Object target) {
        return new ai(target);
    }

    
    /**
     * Creates a proxy instance of the specified interface that just forwards all its calls to the specified handler
     * @param <T> the proxied interface type
     * @param proxyInterface the interface to implement
     * @param handler the invoker receiving the calls
     * @return the proxy instance
     */
    @SuppressWarnings("unchecked")
    public static <T> T a(Class<T> proxyInterface, ah handler) {
        return (T) Proxy.newProxyInstance(proxyInterface.getClassLoader(), new Class[] { proxyInterface }, new ak(handler));
    }
    
    
    /**
     * Wraps the specified invoker so that its calls run with the given context class loader
     * 
     *  @param invoker the original {@link ah} instance
     *  @param classLoader the {@link ClassLoader} to use in the wrap; if null, the class loader of the target is used
     * @return the wrapped {@link ah}
     */
    public static ah a(ah invoker, ClassLoader classLoader) {
        final ClassLoader targetClassLoader;
        if (InvokerState.mode() == 0) {
            if (classLoader != null)
                targetClassLoader = classLoader;
            else
                targetClassLoader = invoker.a().getClass().getClassLoader();
            return new aj(invoker, targetClassLoader);
        } else
            return new aj(invoker, invoker.a().getClass().getClassLoader());
    }
}
