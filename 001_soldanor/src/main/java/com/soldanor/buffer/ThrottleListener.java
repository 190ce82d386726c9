package com.soldanor.buffer;

/** Told how a session's outgoing data is paced: the chunks sent, the time windows and the counts. */
public interface ThrottleListener {
    /** A chunk was sent: its size, what is left to send and the limit in force. */
    void onChunk(int sample, int remaining, int limit);

    /** A pacing window, from now to its deadline. */
    void onWindow(long current, long deadline);

    void onCount(int count);
}
