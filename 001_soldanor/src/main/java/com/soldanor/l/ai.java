package com.soldanor.l;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps any object adding an {@link IncompatibleClassChangeError} handling
 */
final class ai extends ah {

    final Object a;

    ai(Object target) {
        this.a = target;
    }


    @Override
    public Object a() {
        return a;
    }

    @Override
    public Object a(Method method, Object[] args)
            throws Throwable {
        try {
            return method.invoke(a, args);
        } catch (Throwable e) {
            if (e instanceof InvocationTargetException) { 
                InvocationTargetException invocationTargetException = (InvocationTargetException) e;
                Throwable targetException = invocationTargetException.getTargetException();
                if (targetException instanceof IncompatibleClassChangeError) 
                    throw new InvocationFailure(targetException);
                else
                    throw targetException;
            } else
                throw new InvocationFailure(e);
        }

    } 


}
