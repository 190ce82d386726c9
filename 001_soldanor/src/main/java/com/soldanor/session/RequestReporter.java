package com.soldanor.session;

import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.util.Label;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Answers a request on the response of its connection, once: it succeeded, or failed with a code (or as
 * its session's state tells, to be retried or not). The step the request was in goes with a failure.
 */
public class RequestReporter {
    private final ChannelResponse response;
    private ControlSession session;
    private Label step;

    public RequestReporter(ChannelResponse response) {
        this.response = response;
    }

    /** The session the request is answered for. */
    public void attach(ControlSession session) {
        this.session = session;
    }

    public void begin(Label step, Object detail) {
        this.step = detail == null ? step : new Label(step + " " + detail);
    }

    /** Whether the request is still to be answered. */
    public boolean isActive() {
        return !response.isCommitted();
    }

    public void succeeded(String requestName) {
        answer("OK " + requestName);
    }

    public void failed(String requestName, ErrorCode code, String message) {
        answer("ERROR " + requestName + " " + code + " " + message + where());
    }

    /** Failed for the state of its session: the client may try again, or the session is gone. */
    public void failed(String requestName, boolean recoverable) {
        answer("ERROR " + requestName + (recoverable ? " RETRY" : " CLOSED") + where());
    }

    private String where() {
        return (step == null ? "" : " in " + step) + (session == null ? "" : " (session of " + session.getOwner().getName() + ")");
    }

    private void answer(String text) {
        try {
            response.send(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
