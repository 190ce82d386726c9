package com.soldanor.async;

/**
 * Something that can be cancelled.
 */
public interface Disposable
{
    void dispose();
}
