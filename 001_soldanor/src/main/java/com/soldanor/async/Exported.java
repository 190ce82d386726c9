package com.soldanor.async;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method of an {@link ErrorMapper} stage that is called through a pipeline; if it
 * fails, the pipeline maps the error and calls the {@link Observed} method of the stage with
 * the same arguments.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Exported
{
}
