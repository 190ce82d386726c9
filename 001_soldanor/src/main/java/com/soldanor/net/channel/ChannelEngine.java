package com.soldanor.net.channel;

/** The engine of a connection that a response buffer opens its session calls on. */
public interface ChannelEngine {
}
