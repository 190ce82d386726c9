package com.soldanor.net.channel;

/** Told what came of a read on a session. */
public interface ReadCallback {

    void onError(ChannelException e);

    void onData();
}
