package com.soldanor.client;

/**
 * Follows the response buffers: told when one is flushed, published, numbered or opens a window.
 */
public interface ResponseListener {

    void flush();

    void stateChanged(int requestId, int windowSize, int state);

    void requestIdChanged(int requestId);

    void windowStarted(int requestId, int windowSize);
}
