package com.soldanor.client;

/** Hears of the client requests a server resource handles: their arrival, start, batches and end. */
public interface RequestListener {

    void onRequestReceived();

    void onRequestStart(int kind);

    void onBatch(int kind, int count);

    void onRequestEnd(int kind, int count, int result);
}
