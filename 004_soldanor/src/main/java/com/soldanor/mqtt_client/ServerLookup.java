package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.SslEngineProvider;

import javax.net.ssl.SSLContext;

/**
 * Makes the default TLS engine provider: the platform's default context, or a context of the
 * protocol named.
 */
public class ServerLookup {

    private final String protocol;

    public ServerLookup(String protocol) {
        this.protocol = protocol;
    }

    public SslEngineProvider createProvider() throws Exception {
        if (protocol.isEmpty()) {
            return new TlsEngineFactory(SSLContext.getDefault());
        }
        SSLContext context = SSLContext.getInstance(protocol);
        context.init(null, null, null);
        return new TlsEngineFactory(context);
    }
}
