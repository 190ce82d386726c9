package com.soldanor.timer;

/** Receives the times a timing source measures, with or without the id of the measuring thread. */
interface TimingListener {
    void onEvent(long timestamp);

    void onEventWithId(int threadId, long t);
}
