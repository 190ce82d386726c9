package com.soldanor.net.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.init.ConfigReader;
import com.soldanor.init.Logger;
import com.soldanor.registry.Singleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConnectionAcceptorTest {

    @BeforeAll
    static void startRegistry() {
        // as the server start does before it opens the listeners
        Singleton.initialize(null, Logger.getLogger("test"));
    }

    static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** Serves the connections made to 127.0.0.1 with the test's EchoService (see EchoService.listen). */
    static int listen(ListenerSettings flags) throws IOException {
        return EchoService.listen(new ListenerSettings(flags.name, "127.0.0.1", 0));
    }

    static String readUntil(InputStream in, String end) throws IOException {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        int b;
        while (!got.toString("UTF-8").endsWith(end) && (b = in.read()) != -1) {
            got.write(b);
        }
        return got.toString("UTF-8");
    }

    @Test
    void answersChunkedPercentEncodedPost() throws Exception {
        int port = listen(new ListenerSettings("plain", "127.0.0.1", freePort()));
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(("POST /submit?x=1 HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n"
                    + "Content-Type: application/x-www-form-urlencoded\r\nTransfer-Encoding: chunked\r\n\r\n"
                    + "9\r\nname=J%C3\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread.sleep(100);
            out.write("9;ext=1\r\n%BCrgen+K\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String answer = readUntil(s.getInputStream(), "\u0000");
            assertTrue(answer.startsWith("HTTP/1.1 200 OK\r\n"), answer);
            assertTrue(answer.contains("Connection: close\r\n"), answer);
            assertTrue(answer.endsWith("\r\n\r\nPOST /submit?x=1 HTTP/1.1\nname=J\u00fcrgen K\nbody=name=J%C3%BCrgen+K"), answer);
        }
    }

    @Test
    void streamsThenServesNextRequestOnSameConnection() throws Exception {
        int port = listen(new ListenerSettings("stream", "127.0.0.1", freePort()));
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write("GET /stream HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String stream = readUntil(s.getInputStream(), "0\r\n\r\n");
            assertTrue(stream.contains("Transfer-Encoding: chunked\r\n"), stream);
            assertTrue(stream.endsWith("\r\n\r\n5\r\nfirst\r\n6\r\nsecond\r\n0\r\n\r\n"), stream);
            out.write("GET /next HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String next = readUntil(s.getInputStream(), "\u0000");
            assertTrue(next.startsWith("HTTP/1.1 200 OK\r\n") && next.contains("GET /next HTTP/1.1"), next);
        }
    }

    @Test
    void closeSwitchesToBlockingOnlyWhenLingering() throws Exception {
        SocketChannel lingering = SocketChannel.open();
        lingering.configureBlocking(false);
        new ChannelConnection(lingering, null).close2(true, null);
        assertTrue(lingering.isBlocking() && !lingering.isOpen());
        SocketChannel plain = SocketChannel.open();
        plain.configureBlocking(false);
        new ChannelConnection(plain, null).close2(false, null);
        assertFalse(plain.isBlocking() || plain.isOpen());
    }

    /** Opens the listeners a configuration file names, the way the server start does. */
    static void listenAsConfigured(File dir, String listeners) throws Exception {
        File conf = new File(dir, "server.xml");
        Files.write(conf.toPath(), ("<soldanor_server>" + listeners + "</soldanor_server>").getBytes(StandardCharsets.UTF_8));
        ConfigReader.load(conf);
        for (ListenerSettings flags : ListenerSettings.readListeners()) {
            new ConnectionAcceptor(flags, Logger.getLogger("test")).start();
        }
    }

    @Test
    void refusesOverConfiguredConnectionLimit() throws Exception {
        int port = freePort();
        listenAsConfigured(Files.createTempDirectory("conf").toFile(), "<http_server><listen_address>127.0.0.1"
                + "</listen_address><port>" + port + "</port><max_connections>1</max_connections></http_server>");
        try (Socket first = new Socket("127.0.0.1", port); Socket second = new Socket()) {
            first.setSoTimeout(5000);
            first.getOutputStream().write("GET /one HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String answer = readUntil(first.getInputStream(), "\r\n\r\n");
            assertTrue(answer.startsWith("HTTP/1.1 ") && !answer.startsWith("HTTP/1.1 503 "), answer);
            second.connect(first.getRemoteSocketAddress());
            second.setSoTimeout(5000);
            assertTrue(readUntil(second.getInputStream(), "\u0000").startsWith("HTTP/1.1 503 "));
        }
    }

    @Test
    void answersOverTlsOnConfiguredKeystore() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore",
                new File(dir, "server.p12").getPath(), "-storepass", "testpass", "-keypass", "testpass").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        int port = freePort();
        listenAsConfigured(dir, "<http_server><port>" + freePort() + "</port></http_server><https_server><listen_address>"
                + "127.0.0.1</listen_address><port>" + port + "</port><keystore type=\"PKCS12\"><file>server.p12</file>"
                + "<password>testpass</password></keystore></https_server>");

        SSLContext insecure = SSLContext.getInstance("TLS");
        insecure.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        HttpsURLConnection conn = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/secure?name=tls").openConnection();
        conn.setSSLSocketFactory(insecure.getSocketFactory());
        conn.setHostnameVerifier((host, session) -> true);
        // the answer of the request handling the server declares (client.RequestRouter): SessionHandler's 501
        assertEquals(HttpURLConnection.HTTP_NOT_IMPLEMENTED, conn.getResponseCode());
        assertEquals("0", conn.getHeaderField("Content-Length"));
    }
}
