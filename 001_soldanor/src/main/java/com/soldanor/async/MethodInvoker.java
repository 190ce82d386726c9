package com.soldanor.async;

/**
 * Invokes one method of a stage.
 */
public interface MethodInvoker
{
    /**
     * Invokes the method on the given stage.
     * 
     * @return the value returned by the method
     * @throws Throwable what the method throws
     */
    Object invoke(Stage<?> stage, Object[] args) throws Throwable;
}
