/*
 * Builds client-mode TLS engines from one SSLContext and checks the server's host against its
 * certificate.
 */
package com.soldanor.mqtt_client;

import java.net.URI;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import com.soldanor.mqtt_client.client.SslEngineProvider;

public class TlsEngineFactory implements SslEngineProvider {

    private SSLContext sslContext;

    public TlsEngineFactory(SSLContext sslContext) {
        this.sslContext = sslContext;
        // The engine is discarded; creating it makes an uninitialized context fail here with
        // IllegalStateException instead of at the first connect.
        this.sslContext.createSSLEngine();
    }

    @Override
    public final String getName() {
        return sslContext.getProtocol();
    }

    @Override
    public SSLEngine createSslEngine(URI uri) {
        SSLEngine engine = this.sslContext.createSSLEngine(uri.getHost(), uri.getPort());
        engine.setUseClientMode(true);
        SSLParameters parameters = engine.getSSLParameters();
        // HTTPS endpoint identification makes the handshake check the certificate against the URI
        // host; a URI without a port passes -1.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        engine.setSSLParameters(parameters);
        return engine;
    }

}
