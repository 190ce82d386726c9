package com.soldanor.async;

/**
 * Marks the interfaces whose methods run as stages of a {@link Pipeline}: each such method
 * takes the pipeline as its last argument and returns a {@link StageOutcome}.
 *
 * @param <S> the stage interface itself
 */
public interface Stage<S>
{
}
