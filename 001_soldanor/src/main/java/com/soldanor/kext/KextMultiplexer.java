package com.soldanor.kext;

/**
 * A thread pool that runs the tasks of a KEXT; the tasks given with the same source run one at a
 * time, in the order given.
 * 
 * @param <S> the type of the sources the tasks belong to.
 */
public interface KextMultiplexer<S> {

    void execute(S source, Runnable task);
}
