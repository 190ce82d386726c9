package com.soldanor.net.channel;

import javax.net.ssl.SSLContext;

/**
 * Settings of a listener: where it binds, whether it speaks TLS and how, and
 * how it treats the connections it accepts.
 */
public class Flags {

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

    public Flags(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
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
