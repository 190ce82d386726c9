package com.soldanor.net2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.init.Logger;
import com.soldanor.net.channel.EchoService;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.registry.Singleton;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

class ProxyHttpClientTest {

    @Test
    void sendsThroughHttpProxy() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // a listener serving the net test's EchoService plays the proxy: it answers with the request line it got
        Singleton.initialize(null, Logger.getLogger("test"));
        // Here the listener is the proxy itself, so it receives the absolute URI on the request
        // line.
        EchoService.listen(new ListenerSettings("proxy", "127.0.0.1", port));
        // The boolean is false here and true in the SOCKS test, which is the only difference
        // between the two client setups.
        try (ProxyHttpClient client = new ProxyHttpClient(SSLContext.getDefault(), "127.0.0.1", port, false, null, null);
                CloseableHttpResponse response = client.execute(new HttpGet("http://127.0.0.1:9/via?name=p"))) {
            assertEquals(200, response.getStatusLine().getStatusCode());
            // A GET has no body, so the echoed text ends in an empty body= line.
            assertEquals("GET http://127.0.0.1:9/via?name=p HTTP/1.1\nname=p\nbody=", EntityUtils.toString(response.getEntity()));
        }
    }

    @Test
    void sendsThroughSocksProxy() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Singleton.initialize(null, Logger.getLogger("test"));
        EchoService.listen(new ListenerSettings("target", "127.0.0.1", port));
        // Bound to loopback with a backlog of 1, since the relay serves a single connection.
        try (ServerSocket socks = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // a SOCKS5 proxy for one connection, relaying to the listener whatever address the client asks for
            Thread proxy = new Thread(() -> {
                try (Socket client = socks.accept()) {
                    DataInputStream in = new DataInputStream(client.getInputStream());
                    OutputStream out = client.getOutputStream();
                    // The SOCKS5 greeting is version, method count, then the methods. Reading a
                    // short takes version and count together, and & 0xff keeps the count. For
                    // example, 05 01 gives 0x0501 & 0xff = 1, so one method byte is skipped.
                    in.readFully(new byte[in.readUnsignedShort() & 0xff]);
                    // Reply: version 5, method 0, meaning no authentication.
                    out.write(new byte[] { 5, 0 });
                    in.readFully(new byte[4 + 4 + 2]); // request head, IPv4 address and port
                    try (Socket target = new Socket("127.0.0.1", port)) {
                        // Success reply: version 5, status 0, reserved 0, address type 1 (IPv4),
                        // then a zero address and port.
                        out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
                        // Client-to-target bytes are copied on a second thread while this thread
                        // copies target-to-client, so both directions flow at once.
                        Thread up = new Thread(() -> relay(in, target));
                        up.start();
                        target.getInputStream().transferTo(out);
                    }
                } catch (Exception e) {
                    // the test sees no answer
                }
            });
            proxy.start();
            try (ProxyHttpClient client = new ProxyHttpClient(SSLContext.getDefault(), "127.0.0.1", socks.getLocalPort(), true,
                    null, null);
                    CloseableHttpResponse response = client.execute(new HttpGet("http://127.0.0.1:9/socks?name=s"))) {
                assertEquals(200, response.getStatusLine().getStatusCode());
                // Through SOCKS the client sends only the path and query, so the listener sees
                // /socks?name=s rather than the full URI.
                assertEquals("GET /socks?name=s HTTP/1.1\nname=s\nbody=", EntityUtils.toString(response.getEntity()));
            }
        }
    }

    /**
     * Exceptions are swallowed because a closed socket is the normal end of the copy.
     */
    private static void relay(InputStream in, Socket target) {
        try {
            in.transferTo(target.getOutputStream());
        } catch (Exception e) {
            // connection closed
        }
    }
}
