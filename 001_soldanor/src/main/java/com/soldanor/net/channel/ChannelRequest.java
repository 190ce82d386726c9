package com.soldanor.net.channel;

/** A request read on a connection, with what its handling asks of the connection. */
public class ChannelRequest {

    private final Channel channel;

    public ChannelRequest(Channel channel) {
        this.channel = channel;
    }

    /** The settings of the listener the request came on, which tell the requests it serves. */
    public ListenerSettings getTarget() {
        return channel.getFlags();
    }

    /** What the log lines about the request name: the client's address. */
    public Object getLogContext() {
        return channel.getRemoteAddress();
    }
}
