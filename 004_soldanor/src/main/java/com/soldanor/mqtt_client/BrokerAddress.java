/*
 * Parses a broker address and normalizes it. The constructor checks for a scheme and a host, maps
 * the scheme to Scheme regardless of letter case, and fills in the scheme's default port when none
 * is given. It then rebuilds the URI from scheme, host and port only, and the getters and toString
 * expose that result.
 */
package com.soldanor.mqtt_client;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The address of a broker, {@code tcp://host[:port]} or {@code ssl://host[:port]}; the port defaults
 * to 1883 and 8883.
 */
public final class BrokerAddress {

    /** The supported schemes. */
    public enum Scheme {
        TCP(1883, false),
        SSL(8883, true);

        private final int defaultPort;
        private final boolean secure;

        Scheme(int defaultPort, boolean secure) {
            this.defaultPort = defaultPort;
            this.secure = secure;
        }

        public boolean isSecure() {
            return secure;
        }
    }

    private final URI serverUri;
    private final Scheme scheme;

    public BrokerAddress(String serverUri) throws URISyntaxException {
        URI uri = new URI(serverUri);
        // A string such as "host:1883" parses with "host" as its scheme but no host, so it is
        // rejected here.
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new URISyntaxException(serverUri, "Expected scheme://host[:port]");
        }
        try {
            // Upper-casing lets "tcp" and "Tcp" both match TCP; an unknown scheme such as "ws"
            // becomes a URISyntaxException instead of an IllegalArgumentException.
            this.scheme = Scheme.valueOf(uri.getScheme().toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new URISyntaxException(serverUri, "Unsupported scheme");
        }
        int port = uri.getPort() == -1 ? scheme.defaultPort : uri.getPort();
        // Drops any user info, path, query and fragment, and keeps the scheme's case as written.
        this.serverUri = new URI(uri.getScheme(), null, uri.getHost(), port, null, null, null);
    }

    public URI getServerUri() {
        return serverUri;
    }

    public Scheme getScheme() {
        return scheme;
    }

    @Override
    public String toString() {
        return serverUri.toString();
    }
}
