package com.soldanor.net.channel;

import com.soldanor.net.channel.ssl.SslConnection;

import java.util.TimerTask;

/** Closes a TLS connection whose closing exchange did not end in time. */
class ExpireTask extends TimerTask {

    private final ChannelSession session;

    private final SslConnection conn;

    ExpireTask(ChannelSession session, SslConnection conn) {
        this.session = session;
        this.conn = conn;
    }

    @Override
    public void run() {
        conn.expiryScheduled.set(false);
        session.close();
    }
}
