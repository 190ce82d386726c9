package com.soldanor.async;

/**
 * Listener notified when a pipeline ends.
 */
public interface ErrorListener
{
    /**
     * @param error the failure the pipeline ended with, or null if it ended normally
     */
    void onError(Throwable error);
}
