package com.soldanor.util.channel;

/** What handles the traffic of a connection's channel; a connection handle holds one. */
public interface ChannelHandler {
}
