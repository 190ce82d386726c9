package com.soldanor.net.channel;

/** Told what came of reading the input of a session, which may go on over several reads. */
public interface WriteCallback extends ReadCallback {

    boolean isFirstRead();

    boolean hasMore();

    void resume();

    void onFinished();
}
