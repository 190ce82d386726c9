package com.soldanor.async;

/**
 * Work run on a pipeline created for it.
 */
interface StageCallback
{
    StageOutcome execute(Pipeline delegate);

    void fail(Throwable cause);
}
