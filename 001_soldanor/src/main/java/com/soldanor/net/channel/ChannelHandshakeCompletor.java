/*
 * Performs the handshake step of an accepted connection through a SocketResponseReader on the
 * channel. complete reads the peer header within a timeout, getBuffer hands over the reader's
 * buffer, and dispose closes the reader.
 */
package com.soldanor.net.channel;

import com.soldanor.net.ChannelReadException;
import com.soldanor.net.InvalidHeaderException;
import com.soldanor.net.SocketResponseReader;
import com.soldanor.net.server.HandshakeCompletor;
import com.soldanor.net.server.HandshakeException;
import com.soldanor.net.server.RemotePeer;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/** Reads the proxy header at the start of an accepted connection. */
class ChannelHandshakeCompletor implements HandshakeCompletor {

    private final SocketResponseReader reader;

    ChannelHandshakeCompletor(ConnectionAcceptor acceptor, SocketChannel channel, SocketChannel source) throws IOException {
        this.reader = new SocketResponseReader(channel);
    }

    @Override
    public RemotePeer complete(long timeout) throws HandshakeException, IOException {
        try {
            return reader.receive(timeout);
        } catch (InvalidHeaderException | ChannelReadException e) {
            throw new HandshakeException(e.getMessage(), e);
        }
    }

    @Override
    public BufferHandle getBuffer() {
        return reader.detachBuffer();
    }

    @Override
    public void dispose() {
        reader.close();
    }
}
