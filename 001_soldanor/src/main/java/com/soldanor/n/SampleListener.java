package com.soldanor.n;

/**
 * Listener for sample events.
 */
public interface SampleListener {

    /**
     * Called at each sample.
     *
     * @param event the sample event.
     */
    void onSample(SampleEvent event);

    /** @return a label describing this listener. */
    String getLabel();

    /** @return true when this listener has been closed. */
    boolean isClosed();
}
