/*
 * Wraps an I/O failure on a connection together with an ErrorInfo. It also turns any IOException
 * into an ErrorInfo, so callbacks handle errors of a single type.
 */
package com.soldanor.net.channel;

import java.io.IOException;

/** An I/O failure on a connection, with what was known of its cause. */
public class ChannelException extends IOException {

    private final ErrorInfo error;

    public ChannelException(String message, ErrorInfo error) {
        super(message + (error != null ? " (" + error + ")" : ""));
        this.error = error;
    }

    public ErrorInfo getError() {
        return error;
    }

    /**
     * Reuses the ErrorInfo a ChannelException already carries. Otherwise a ClosedChannelException
     * maps to CLOSED and any other IOException maps to IO, with the exception kept as the cause.
     */
    public static ErrorInfo toErrorInfo(IOException e) {
        if (e instanceof ChannelException && ((ChannelException) e).error != null) {
            return ((ChannelException) e).error;
        }
        return new ErrorInfo(e instanceof java.nio.channels.ClosedChannelException ? ErrorInfo.Kind.CLOSED : ErrorInfo.Kind.IO, e);
    }
}
