package com.soldanor.async;

/**
 * Source that notifies a {@link LongListener}, such as a timer after a delay.
 */
public interface ListenerRegistrar
{
    void subscribe(LongListener target);
}
