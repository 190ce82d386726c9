/*
 * Supplies the buffers the TLS channel works in and keeps its own reference to the application
 * input buffer, so that TlsSession can drain unwrapped bytes from it. Bytes read before TLS began,
 * such as those past a proxy header, are copied into the network input buffer when the channel
 * allocates it, so the handshake starts with them.
 */
package com.soldanor.net.channel.tls;

import com.soldanor.net.channel.BufferHandle;
import com.soldanor.transport.ssl.BufferAllocator;
import com.soldanor.transport.ssl.SslChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

/**
 * The TLS layer of an accepted connection, with the buffers it works in; bytes
 * read ahead of it (past a proxy header) are the first TLS bytes it sees.
 */
public class TlsTransport implements BufferAllocator {

    private final BufferHandle readAhead;

    private ByteBuffer appIn;

    private final SslChannel channel;

    public TlsTransport(SocketChannel socket, InetAddress remoteAddress, int remotePort, BufferHandle readAhead,
            boolean clientAuthRequested, boolean clientAuthRequired, SSLContext context) throws IOException {
        this.readAhead = readAhead;
        this.channel = SslChannel.create(socket, remoteAddress, remotePort, clientAuthRequired, clientAuthRequested,
                context, this);
    }

    public EngineConfig getEngineConfig() {
        return new EngineConfig(SslChannel.getEngine(channel));
    }

    SslChannel getChannel() {
        return channel;
    }

    /** Moves the unwrapped application bytes into the given buffer; returns how many. */
    int drain(ByteBuffer into) {
        // appIn stays in write mode between calls. flip exposes the unwrapped bytes, the copy is
        // capped by the caller's free space, and compact keeps the leftovers. Example: with 300
        // unwrapped bytes and 100 free, 100 are copied and 200 stay.
        appIn.flip();
        int count = Math.min(appIn.remaining(), into.remaining());
        ByteBuffer part = appIn.duplicate();
        part.limit(part.position() + count);
        into.put(part);
        appIn.position(appIn.position() + count);
        appIn.compact();
        return count;
    }

    @Override
    public ByteBuffer allocateNetInBuffer(int size) {
        int ahead = readAhead != null ? readAhead.buffer().remaining() : 0;
        // The buffer grows to fit read-ahead larger than the requested size. The copied bytes are
        // left in write mode, and the read-ahead handle is released once copied.
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(size, ahead));
        if (ahead > 0) {
            buffer.put(readAhead.buffer());
            readAhead.release();
        }
        return buffer;
    }

    @Override
    public ByteBuffer allocateNetOutBuffer(int size) {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        // The flip makes the new buffer read as empty, with nothing pending to send.
        buffer.flip();
        return buffer;
    }

    @Override
    public ByteBuffer allocateAppInBuffer(int size) {
        appIn = ByteBuffer.allocate(size);
        return appIn;
    }

    @Override
    public ByteBuffer enlargeAppInBuffer(ByteBuffer buffer, int size) {
        // appIn is replaced as well; otherwise drain would keep reading the old buffer.
        appIn = enlarge(buffer, size);
        return appIn;
    }

    @Override
    public ByteBuffer enlargeNetInBuffer(ByteBuffer buffer, int size) {
        return enlarge(buffer, size);
    }

    private static ByteBuffer enlarge(ByteBuffer buffer, int size) {
        if (buffer.capacity() >= size) {
            return buffer;
        }
        ByteBuffer larger = ByteBuffer.allocate(size);
        buffer.flip();
        larger.put(buffer);
        return larger;
    }
}
