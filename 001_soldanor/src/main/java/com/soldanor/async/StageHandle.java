/*
 * Immutable pair of a stage and its async flag, as returned by StageProxyFactory.resolve.
 */
package com.soldanor.async;

public class StageHandle
{
    public final Stage<?> stage;
    public final boolean  async;

    public StageHandle(Stage<?> stage, boolean async)
    {
        this.stage = stage;
        this.async = async;
    }
}
