package com.soldanor.net.channel;

import com.soldanor.buffer2.AssertionSwitch;

import java.io.IOException;

/**
 * The request handling the listeners hand each request to. The implementation
 * is declared in META-INF/services/com.soldanor.net.channel.ChannelService.
 */
public interface ChannelService {

    /**
     * Handles a request read in full on a connection. The answer goes out through
     * the response; a response left streaming keeps the connection open until it
     * is ended.
     */
    void handle(AssertionSwitch request, ChannelResponse response) throws IOException;
}
