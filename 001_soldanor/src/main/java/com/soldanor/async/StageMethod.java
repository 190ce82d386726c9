package com.soldanor.async;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the single method of a stage interface that the proxy created by
 * {@link StageProxyFactory} dispatches to the pipeline passed as its last argument.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface StageMethod
{
}
