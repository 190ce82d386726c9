package com.soldanor.net;

import java.io.IOException;

/** Closes the connection if the proxy header has not been read in time. */
class ReadTimeoutTask implements Runnable {

    private final SocketResponseReader reader;

    ReadTimeoutTask(SocketResponseReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (SocketResponseReader.inputBufferOf(reader) != null) {
            try {
                SocketResponseReader.channelOf(reader).close();
            } catch (IOException e) {
                // the pending read fails anyway
            }
        }
    }
}
