package com.soldanor.net.channel;

import com.soldanor.init.ConfigReader;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * Settings of a listener: where it binds, whether it speaks TLS and how, and
 * how it treats the connections it accepts.
 */
public class ListenerSettings {

    /** Name of the listener, used in messages and thread names. */
    public String name;

    /** Address to bind to; null binds to all addresses. */
    public String host;

    public int port;

    public int backlog = 50;

    /** Most connections open at the same time on this listener; 0 or less means no limit. */
    public int maxConnections = 0;

    /** Whether a proxy header (host and port of the client) is read first on each connection. */
    public boolean handshakeEnabled = false;

    public long handshakeTimeout = 4000;

    public int headerMode = 0;

    /** Whether the client address reported by the proxy header is the one used. */
    public boolean usePeerAddress = false;

    public boolean throttleOnSocketPool = false;

    public boolean throttleOnTlsPool = false;

    public boolean secure = false;

    /** The TLS context, made ready from the keystore when the listener is created. */
    public SSLContext tlsConfig;

    public String keystoreFile;

    public String keystorePassword;

    public String keystoreType = "JKS";

    public String[] protocols;

    public String[] cipherSuites;

    public Boolean cipherOrder;

    public boolean clientAuthRequested = false;

    public boolean clientAuthRequired = false;

    /** Milliseconds a remote-peer session waits for requests and for answers. */
    public long requestWindow = 0;

    public long waitTimeout = 0;

    public ListenerSettings(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    /**
     * The listeners of the configuration: http_server (on port 8080 unless configured) and,
     * when its port is configured, https_server with its keystore. Under each: listen_address,
     * port, max_connections; under https_server also keystore (attribute type, default JKS)
     * holding file (relative to the configuration's folder) and password.
     */
    public static List<ListenerSettings> readListeners() throws NoSuchAlgorithmException {
        List<ListenerSettings> listeners = new ArrayList<ListenerSettings>();
        listeners.add(read("http_server", ConfigReader.getInt("http_server/port", 8080)));
        int securePort = ConfigReader.getInt("https_server/port", -1);
        if (securePort != -1) {
            ListenerSettings secure = read("https_server", securePort);
            secure.secure = true;
            secure.tlsConfig = SSLContext.getInstance("TLS");
            String keystore = ConfigReader.getString("https_server/keystore/file", "");
            secure.keystoreFile = keystore == null ? null : ConfigReader.resolve(keystore).getPath();
            secure.keystorePassword = ConfigReader.getString("https_server/keystore/password", "");
            String type = ConfigReader.getString("https_server/keystore", "type");
            if (type != null) {
                secure.keystoreType = type;
            }
            listeners.add(secure);
        }
        return listeners;
    }

    private static ListenerSettings read(String element, int port) {
        ListenerSettings flags = new ListenerSettings(element.substring(0, element.indexOf('_')),
                ConfigReader.getString(element + "/listen_address", ""), port);
        flags.maxConnections = ConfigReader.getInt(element + "/max_connections", 0);
        return flags;
    }

    public static boolean continueAfterError() {
        return ChannelSwitches.continueAfterError;
    }

    public static boolean scheduleExpiry() {
        return ChannelSwitches.scheduleExpiry;
    }

    public static boolean isTracing() {
        return ChannelSwitches.tracing;
    }
}
