/*
 * Tests how requests reach SessionHandler and how its outer link turns failures into answers. One
 * test starts the whole server from copies of the conf files on a free port and reads the raw
 * reply to a plain GET. The other puts a next link that throws a chosen error behind
 * SessionHandler and reads what lands on an in-memory connection. Written is reused by
 * RequestDispatcherTest, which extends it.
 */
package com.soldanor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.auth.ProcessingException;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.http.StatusException;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.server.ServerMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RequestRouterTest {

    @TempDir
    Path dir;

    @Test
    void startedServerHandsRequestsToSessionHandler() throws Exception {
        // Port 0 makes the system pick a free port; the probe socket is closed at once so the
        // server can bind that same number.
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // Only the copy in the temp dir is changed, and only if the file holds exactly
        // "<port>8080</port>"; otherwise the server keeps the configured port.
        Files.writeString(dir.resolve("server.xml"), Files.readString(Path.of("conf/server.xml"))
            .replace("<port>8080</port>", "<port>" + port + "</port>"));
        Files.createDirectories(dir.resolve("adapters/demo"));
        Files.copy(Path.of("conf/adapters/demo/adapters.xml"), dir.resolve("adapters/demo/adapters.xml"),
            StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Path.of("conf/logback.xml"), dir.resolve("logback.xml"), StandardCopyOption.REPLACE_EXISTING);
        // The adapters and logback files are copied beside server.xml before this call, so they
        // are in place when the server starts.
        ServerMain server = ServerMain.start(dir.resolve("server.xml").toFile());
        try (Socket s = new Socket("127.0.0.1", port)) {
            // With a 5000 ms read timeout, readAllBytes fails instead of hanging if the server
            // never ends the connection.
            s.setSoTimeout(5000);
            // "Connection: close" makes the server end the connection after its answer, and that
            // end of stream is what lets readAllBytes return.
            s.getOutputStream().write("GET /hello HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n"
                .getBytes(StandardCharsets.US_ASCII));
            String answer = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            // SessionHandler's answer to a method it does not route (its route names are empty): 501 with the
            // table's (empty) reason and no body, not the "Not Implemented" of a server without request handling
            assertTrue(answer.startsWith("HTTP/1.1 501 \r\n"), answer);
            assertTrue(answer.endsWith("Content-Length: 0\r\nConnection: close\r\n\r\n"), answer);
        } finally {
            // Closing in finally stops the server even when an assertion fails, so a failed run
            // does not leave it listening.
            server.close();
        }
    }

    /** A connection that keeps what is written on it. */
    static class Written implements Channel {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public ListenerSettings getFlags() {
            return new ListenerSettings("test", "127.0.0.1", 0);
        }

        public InetAddress getRemoteAddress() {
            return InetAddress.getLoopbackAddress();
        }

        public int read(ByteBuffer into, long timeout) {
            // Returning -1 at once means any reader of this connection sees end of stream.
            return -1;
        }

        public void write(ByteBuffer from) {
            // Takes the bytes from the buffer's position up to its limit out of its backing array;
            // the buffer's position is not moved.
            out.write(from.array(), from.position(), from.remaining());
        }

        public void close() {
        }
    }

    /**
     * T is erased, so the cast does nothing at runtime; it lets a checked exception leave a method
     * that declares none.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> void raise(Throwable error) throws T {
        throw (T) error;
    }

    /** What SessionHandler's outer link answers when the next link fails with the given error. */
    static String answerTo(Exception error) throws Exception {
        SessionHandler handler = new SessionHandler(new Session(null));
        handler.setNext(new RequestHandler() {
            public StageOutcome handle(ChannelRequest marker, ParseContext parser, Exchange exchange, Pipeline p) {
                // With T fixed to RuntimeException, the compiler accepts throwing any error here;
                // the return below only satisfies the compiler.
                RequestRouterTest.<RuntimeException>raise(error);
                return null;
            }

            public StageOutcome handleError(ChannelRequest marker, ParseContext parser, Exchange exchange, Pipeline p) {
                return null;
            }
        });
        Written channel = new Written();
        ParseContext parser = ParseContext.parseHead("GET /x HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        Exchange exchange = new Exchange(new ChannelResponse(channel, true), parser.getRequestId());
        // SessionHandler's own handleError runs the failing next link, with a null Pipeline, and
        // writes the answer that failure maps to.
        handler.handleError(new ChannelRequest(channel), parser, exchange, null);
        // The answer is read only after the exchange is completed, when the whole reply is
        // expected on the channel.
        exchange.complete();
        return channel.out.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void failuresOfTheNextLinkAreAnsweredByTheirKind() throws Exception {
        // Mapping checked: a bad RequestException and a ClientException give 400, ServingFailure
        // 500, StatusException keeps its own code and reason, and ProcessingException gives 401
        // with its message as the body.
        assertTrue(answerTo(new RequestException(true)).startsWith("HTTP/1.1 400 \r\n"));
        assertTrue(answerTo(new ClientException("bad value")).startsWith("HTTP/1.1 400 \r\n"));
        assertTrue(answerTo(new com.soldanor.util.ServingFailure("broken")).startsWith("HTTP/1.1 500 \r\n"));
        assertTrue(answerTo(new StatusException(404, "Not Found", "gone")).startsWith("HTTP/1.1 404 Not Found\r\n"));
        String denied = answerTo(new ProcessingException("sign in first"));
        assertTrue(denied.startsWith("HTTP/1.1 401 \r\n") && denied.endsWith("\r\n\r\nsign in first"), denied);
        // a refused request that is not a bad one gets no answer of the handler's own
        assertEquals("", answerTo(new RequestException(false)));
    }
}
