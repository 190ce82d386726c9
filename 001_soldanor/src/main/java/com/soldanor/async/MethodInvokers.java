package com.soldanor.async;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates the invokers of stage methods.
 */
final class MethodInvokers
{
    private MethodInvokers()
    {
    }

    /**
     * Creates the invoker of the method of the same interface and parameters as the given one,
     * whose name is the name of the given one followed by the suffix.
     * 
     * @throws StageException if there is no such method
     */
    static MethodInvoker create(Method method, String suffix) throws StageException
    {
        Method target;
        try {
            target = method.getDeclaringClass().getMethod(method.getName() + suffix, method.getParameterTypes());
        }
        catch(NoSuchMethodException e) {
            throw new StageException(e);
        }
        target.setAccessible(true);
        return (stage, args) -> {
            try {
                return target.invoke(stage, args);
            }
            catch(InvocationTargetException e) {
                throw e.getTargetException();
            }
        };
    }
}
