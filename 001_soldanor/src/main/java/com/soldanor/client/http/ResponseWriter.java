package com.soldanor.client.http;

import com.soldanor.net.channel.ChannelResponse;

/**
 * Writes the head of an {@link Exchange}'s answer: its status line and headers, up to {@link #close()}.
 */
public class ResponseWriter {

    private final Exchange exchange;

    private final ChannelResponse response;

    ResponseWriter(Exchange exchange, ChannelResponse response) {
        this.exchange = exchange;
        this.response = response;
    }

    /** Sets the status of the answer to the request numbered requestId, which must be the exchange's. */
    public void writeStatus(int requestId, int status, String reason) {
        assert requestId == exchange.requestId;
        response.setStatus(status, reason);
    }

    /** Sets a header; one without a name can not be written in HTTP and is left out. */
    public void setHeader(String name, String value) {
        if (!name.isEmpty()) {
            response.setHeader(name, value);
        }
    }

    /** Sets a header whose value names key=value (only key when value is null). */
    public void writeHeader(String name, String key, String value) {
        setHeader(name, value == null ? key : key + "=" + value);
    }

    /** Ends the head: the answer can go out with the body written so far. */
    public void close() {
        exchange.closeHead();
    }
}
