/*
 * Describes a connection failure as a Kind plus an optional IOException cause. ChannelException
 * builds these from caught exceptions, and Kind.create makes one with no cause.
 */
package com.soldanor.net.channel;

import java.io.IOException;

/** What went wrong on a connection. */
public final class ErrorInfo {

    /** Kinds of connection errors. */
    public enum Kind {
        GENERIC, IO, CLOSED;

        public ErrorInfo create() {
            return new ErrorInfo(this, null);
        }
    }

    public static final Kind GENERIC = Kind.GENERIC;

    public final Kind kind;

    public final IOException cause;

    ErrorInfo(Kind kind, IOException cause) {
        this.kind = kind;
        this.cause = cause;
    }

    @Override
    public String toString() {
        // Prints only the kind when there is no cause, otherwise the kind followed by the cause's
        // text.
        return cause != null ? kind + ": " + cause : kind.toString();
    }
}
