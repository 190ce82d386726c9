package com.soldanor.async;

/**
 * A stage whose single {@link StageMethod} can be called through a proxy that dispatches the
 * call to the pipeline passed as last argument (see {@link StageProxyFactory}).
 */
public interface ChainableStage<ST extends ChainableStage<ST>> extends Stage<ST>
{
    /**
     * @return the stage that calls are made on
     */
    ST get();
}
