package com.soldanor.net.channel;

import com.soldanor.init.Logger;

import javax.net.ssl.SSLContext;

/** The TLS settings every connection of a secure listener is set up with. */
class ConnectionParams {

    final SSLContext sslContext;

    final String[] protocols;

    final String[] cipherSuites;

    final Boolean cipherOrder;

    ConnectionParams(ListenerSettings flags, Logger logger) {
        this.sslContext = flags.tlsConfig;
        this.protocols = flags.protocols;
        this.cipherSuites = flags.cipherSuites;
        this.cipherOrder = flags.cipherOrder;
    }
}
