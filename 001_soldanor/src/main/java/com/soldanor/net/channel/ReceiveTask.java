/*
 * Runs through OutputQueue.submitReceive and reports a session's read step to a ReadCallback. A
 * failure carried in from earlier becomes onError. Otherwise a kept buffer is filled and decoded
 * by the session's FrameCodec before onData is called.
 */
package com.soldanor.net.channel;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/** Writes the bytes a session prepared and tells the callback, or tells it the preparing failed. */
class ReceiveTask implements Runnable {

    private final ChannelSession session;

    private final SocketChannel channel;

    private final ReadCallback callback;

    private final IOException error;

    private final BufferHandle buffers;

    private final boolean keepBuf;

    ReceiveTask(ChannelSession session, SocketChannel channel, ReadCallback callback, IOException error,
            BufferHandle buffers, boolean keepBuf) {
        this.session = session;
        this.channel = channel;
        this.callback = callback;
        this.error = error;
        this.buffers = buffers;
        this.keepBuf = keepBuf;
    }

    @Override
    public void run() {
        // A preparing failure is reported once, and the buffer is not touched.
        if (error != null) {
            callback.onError(new ChannelException("Cannot prepare output", ChannelException.toErrorInfo(error)));
            return;
        }
        // With no buffer, or with keepBuf false, onData is called without any decoding.
        if (buffers != null && keepBuf) {
            FrameCodec codec = ChannelSession.getInputDecoder(session);
            try {
                codec.fillBuffer(buffers);
                codec.decodeFrom(buffers, null);
            } catch (IOException e) {
                callback.onError(new ChannelException("Cannot write output", ChannelException.toErrorInfo(e)));
                return;
            }
        }
        callback.onData();
    }
}
