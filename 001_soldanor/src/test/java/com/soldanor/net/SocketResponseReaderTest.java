/*
 * Writes 120 bytes of 'A' with no line end into a loopback connection and expects
 * SocketResponseReader to refuse them with InvalidHeaderException when receive(5000) is called.
 */
package com.soldanor.net;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SocketResponseReaderTest {

    @Test
    void aTextHeaderLongerThanALineIsRefused() throws Exception {
        // accept returns at once because the client channel has already connected to the loopback
        // listener.
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
                SocketChannel client = SocketChannel.open(server.getLocalAddress());
                SocketChannel accepted = server.accept()) {
            // The bytes hold no CR or LF, so the reader sees a single unterminated header line of
            // 120 characters.
            byte[] header = new byte[120];
            Arrays.fill(header, (byte) 'A');
            client.write(ByteBuffer.wrap(header));
            SocketResponseReader reader = new SocketResponseReader(accepted);
            assertThrows(InvalidHeaderException.class, () -> reader.receive(5000));
        }
    }
}
