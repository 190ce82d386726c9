package com.soldanor.mqtt_client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.ErrorType;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Message;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyStore;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client over TLS: a mosquitto started by the test on 127.0.0.1 with a TLS listener and a
 * certificate made here.
 */
class MqttClientTlsTest {

    /**
     * Base64 in 64-character lines split by newlines, framed by BEGIN and END lines of the given
     * type, the PEM text form that the broker's certfile and keyfile read.
     */
    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    @Test
    void publishAndReceiveOverTls(@TempDir Path directory) throws Exception {
        File keystore = directory.resolve("broker.p12").toFile();
        // Makes an RSA 2048 key pair with a self-signed certificate valid for one day, whose
        // subject and IP subject-alternative name are both 127.0.0.1.
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // The same store supplies the PEM files for the broker and the trust anchor for the
        // client.
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "secret".toCharArray());
        }
        Files.write(directory.resolve("cert.pem"), pem("CERTIFICATE", store.getCertificate("broker").getEncoded())
                .getBytes(StandardCharsets.US_ASCII));
        // The key's encoding is PKCS#8, which is what the PRIVATE KEY label denotes.
        Files.write(directory.resolve("key.pem"), pem("PRIVATE KEY", store.getKey("broker", "secret".toCharArray())
                .getEncoded()).getBytes(StandardCharsets.US_ASCII));
        int port = freePort();
        Files.write(directory.resolve("mosquitto.conf"), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n"
                + "certfile " + directory.resolve("cert.pem") + "\nkeyfile " + directory.resolve("key.pem") + "\n")
                .getBytes(StandardCharsets.US_ASCII));
        // the broker may run as its own user
        Files.setPosixFilePermissions(directory, PosixFilePermissions.fromString("rwxr-xr-x"));
        for (String name : new String[] { "cert.pem", "key.pem", "mosquitto.conf" }) {
            Files.setPosixFilePermissions(directory.resolve(name), PosixFilePermissions.fromString("rw-r--r--"));
        }

        // Uses /usr/sbin/mosquitto when present, else the one on the PATH; its output and errors
        // go to broker.log in the temp directory.
        Process broker = new ProcessBuilder(new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto", "-c", directory.resolve("mosquitto.conf").toString())
                .redirectErrorStream(true).redirectOutput(directory.resolve("broker.log").toFile()).start();
        MqttClient client = null;
        try {
            waitForPort(port);
            // Trust comes from the generated keystore, whose one entry is the broker's
            // certificate.
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            // With no key managers the client presents no certificate, and a null source of
            // randomness takes the default one.
            context.init(null, trust.getTrustManagers(), null);

            MqttClientTest.Recorder recorder = new MqttClientTest.Recorder();
            client = new MqttClient(new BrokerAddress("ssl://127.0.0.1:" + port), "tls-" + UUID.randomUUID());
            client.handleConnectAck(recorder);
            client.handleFrame(new ConnectOptionsBuilder().setSecurityContext(new TlsEngineFactory(context)).build());
            assertEquals(ConnAck.ReturnCode.ACCEPTED, recorder.next(ConnAck.class).getReturnCode());

            String topic = "tls/" + UUID.randomUUID();
            client.subscribe(new Subscription(topic, QoS.AT_LEAST_ONCE));
            recorder.next(SubAck.class);
            // 40000 bytes exceed the 16384-byte plaintext limit of a TLS record, so the payload
            // crosses several records each way.
            client.publish(new Message(topic, new byte[40000], QoS.AT_LEAST_ONCE, false));
            Publish received = recorder.messages.poll(5, TimeUnit.SECONDS);
            assertNotNull(received);
            assertEquals(40000, received.getMessage().getPayload().length);

            // the certificate names 127.0.0.1 alone: the same broker reached as localhost is refused
            MqttClientTest.Recorder refused = new MqttClientTest.Recorder();
            MqttClient other = new MqttClient(new BrokerAddress("ssl://localhost:" + port), "tls-" + UUID.randomUUID());
            other.handleConnectAck(refused);
            other.handleFrame(new ConnectOptionsBuilder().setSecurityContext(new TlsEngineFactory(context)).build());
            // The host name check fails for localhost, so the next event is a BROKER_CONNECTION
            // status.
            assertEquals(ErrorType.BROKER_CONNECTION, refused.next(ConnectionStatus.class).getStatus());
        } finally {
            if (client != null) {
                client.connect();
            }
            // Stops the broker and waits up to 5 s for it to exit, before the temp directory is
            // removed.
            broker.destroy();
            broker.waitFor(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Polls until the broker accepts TCP connections: up to 50 tries, each with a 200 ms connect
     * timeout and a 100 ms pause after a failure, so at most about 15 s before giving up.
     */
    private static void waitForPort(int port) throws Exception {
        for (int i = 0; i < 50; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("broker did not start on port " + port);
    }
}
