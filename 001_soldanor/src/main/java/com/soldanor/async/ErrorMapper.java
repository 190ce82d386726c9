package com.soldanor.async;

/**
 * Stage able to map the error carried by a pipeline.
 */
public interface ErrorMapper<S> extends Stage<S>
{
    /**
     * Maps the error of the given pipeline.
     * 
     * @param event
     *          the pipeline whose error is mapped
     *          
     * @return the mapped error
     */
    Throwable mapError(Pipeline event);
}
