/*
 * Calls a method reflectively on a fixed target. An exception thrown by the target itself is
 * rethrown unwrapped, except an IncompatibleClassChangeError, which, like any failure of the
 * reflective call itself (access, argument mismatch), is wrapped in an InvocationFailure.
 */
package com.soldanor.l;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps any object adding an {@link IncompatibleClassChangeError} handling
 */
final class DirectInvoker extends Invoker {

    final Object target;

    DirectInvoker(Object target) {
        this.target = target;
    }


    @Override
    public Object getTarget() {
        return target;
    }

    @Override
    public Object invoke(Method method, Object[] args)
            throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException) { 
                InvocationTargetException invocationTargetException = (InvocationTargetException) e;
                Throwable targetException = invocationTargetException.getTargetException();
                // For example, a NoSuchMethodError raised inside the target is an
                // IncompatibleClassChangeError, so it comes out as an InvocationFailure.
                if (targetException instanceof IncompatibleClassChangeError) 
                    throw new InvocationFailure(targetException);
                else
                    throw targetException;
            } else
                throw new InvocationFailure(e);
        }

    } 


}
