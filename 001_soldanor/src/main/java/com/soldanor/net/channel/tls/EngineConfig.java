package com.soldanor.net.channel.tls;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

/** Narrows the protocols and cipher suites a TLS connection may use. */
public class EngineConfig {

    private final SSLEngine engine;

    EngineConfig(SSLEngine engine) {
        this.engine = engine;
    }

    public void setProtocols(String[] protocols) {
        engine.setEnabledProtocols(protocols);
    }

    public void setCipherSuites(String[] cipherSuites) {
        engine.setEnabledCipherSuites(cipherSuites);
    }

    /** Whether the server's order of cipher suites wins over the client's. */
    public void setCipherOrder(boolean serverOrder) throws NoSuchMethodException {
        SSLParameters params = engine.getSSLParameters();
        params.setUseCipherSuitesOrder(serverOrder);
        engine.setSSLParameters(params);
    }
}
