package com.soldanor.util.channel;

import com.soldanor.l.util.ByteSequence;

/**
 * What handles the traffic of a connection's channel; a connection handle holds one, and a packet
 * carries it, as its bytes, as the connection's state message.
 */
public abstract class ChannelHandler extends ByteSequence {
}
