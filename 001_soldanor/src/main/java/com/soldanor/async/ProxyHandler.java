/*
 * Invocation handler behind a stage proxy: calls to the single stage method go to the Pipeline
 * found in the last argument, along with a MethodInvoker built once for that method. Methods of
 * Object run against this handler rather than the proxy, so equals, hashCode and toString describe
 * the handler.
 */
package com.soldanor.async;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ProxyHandler implements InvocationHandler
{
    final Method method;
    private final MethodInvoker target;

    final static boolean assertionsEnabled = !StageProxyFactory.class.desiredAssertionStatus();

    ProxyHandler(Method method) throws StageException
    {
        this.method = method;
        this.target = MethodInvokers.create(method, "");
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
        if (m.getDeclaringClass() == Object.class) {
            try {
                return m.invoke(this, args);
            }
            catch(InvocationTargetException e) {
                // Unwraps the reflective wrapper so the caller sees the exception the Object
                // method itself threw.
                throw e.getTargetException();
            }
            catch(IllegalAccessException e) {
                if (assertionsEnabled) throw new RuntimeException(e);
                throw new AssertionError();
            }
            catch(IllegalArgumentException e) {
                if (assertionsEnabled) throw (e);
                throw new AssertionError();
            }
        }
        if (m.getDeclaringClass() == ChainableStage.class) {
            if (assertionsEnabled) {
                return null;
            }
            throw new AssertionError();
        }
        if (m.equals(method)) {
            // The factory rejects stage methods whose last parameter is not Pipeline, so this cast
            // and index hold for proxies it builds.
            Pipeline completer = (Pipeline) args[args.length-1];
            return completer.dispatch(target, null, args);
        }
        if (!assertionsEnabled) {
            throw new AssertionError();
        }
        return null;
    }
}
