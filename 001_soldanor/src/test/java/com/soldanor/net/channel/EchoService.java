package com.soldanor.net.channel;

import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.buffer2.WrappedError;
import com.soldanor.http.ParseContext;
import com.soldanor.net.server.SessionRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

/** Test request handling: answers with what it read, or streams two chunks for /stream. */
public class EchoService implements ChannelService {

    /**
     * Serves the connections made to the listener's host and port (0: any free one) with this service, each
     * the way ConnectionAcceptor hands a plain connection on (the acceptor itself serves with the request
     * handling the server declares); returns the port.
     */
    public static int listen(ListenerSettings flags) throws IOException {
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress(flags.host, flags.port));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    SocketChannel channel = server.accept();
                    ChannelSession session = new ChannelSession(new ChannelConnection(channel, null), null, flags, null);
                    new SessionRunner(session, new EchoService()).start();
                }
            } catch (IOException e) {
                // the test is over
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.socket().getLocalPort();
    }

    @Override
    public void handle(AssertionSwitch request, ChannelResponse response) throws IOException {
        ParseContext parsed;
        String name;
        try {
            parsed = request.parse();
            name = parsed.getParameter("name");
        } catch (WrappedError e) {
            response.setStatus(400, "Bad Request");
            response.send(e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (parsed.getTarget().equals("/stream")) {
            response.startStream();
            response.writeChunk("first".getBytes(StandardCharsets.UTF_8));
            Thread later = new Thread(() -> {
                try {
                    Thread.sleep(300);
                    response.writeChunk("second".getBytes(StandardCharsets.UTF_8));
                    response.endStream();
                } catch (Exception e) {
                    // the test sees the stream cut short
                }
            });
            later.start();
            return;
        }
        String text = parsed.toString() + "\nname=" + name + "\nbody=" + parsed.getBody();
        response.setHeader("Content-Type", "text/plain; charset=UTF-8");
        response.send(text.getBytes(StandardCharsets.UTF_8));
    }
}
