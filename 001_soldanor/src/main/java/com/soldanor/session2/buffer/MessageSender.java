package com.soldanor.session2.buffer;

import com.soldanor.dispatch.Message;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.session.api.SessionRequest;
import com.soldanor.session2.RequestException;
import com.soldanor.session2.Shutdown;
import com.soldanor.table.internal.AbstractSubscriptionHandler;
import com.soldanor.util.ServingFailure;

import java.io.IOException;

/**
 * Writes a session's stream connection: each message as a chunk of the streamed answer, and the
 * requests of the connection in turn on that stream.
 */
public class MessageSender {
    private final ChannelResponse response;

    public MessageSender(ChannelResponse response) {
        this.response = response;
    }

    /** Whether the stream is open. */
    public boolean isBusy() {
        return response.isStreaming();
    }

    public void dispatch(Message message) throws AbstractSubscriptionHandler {
        try {
            synchronized (response) {
                if (!response.isCommitted()) {
                    response.startStream();
                }
                response.writeChunk(message.getBytes());
            }
        } catch (IOException | IllegalStateException e) {
            throw new AbstractSubscriptionHandler("Message not sent: " + e.getMessage());
        }
    }

    /** Starts the request whose answer is the stream; once the stream has ended, the request is done. */
    public void sendRequest(SessionRequest request) throws ServingFailure {
        checkOpen();
        try {
            request.begin();
        } catch (RequestException e) {
            throw new ServingFailure(e.getMessage());
        }
    }

    /** Serves a request made on the open stream: what it has pending is sent. */
    public void handleRequest(SessionRequest request) throws ServingFailure {
        checkOpen();
        request.flush();
    }

    private void checkOpen() {
        if (response.isCommitted() && !response.isStreaming()) {
            throw new Shutdown("Stream ended");
        }
    }
}
