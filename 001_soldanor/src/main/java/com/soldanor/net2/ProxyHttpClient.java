/*
 * Builds one pooled Apache HttpClient whose sockets depend on the proxy mode, then runs requests
 * through it. In SOCKS mode no proxy is set on the client. Instead, each execute call puts the
 * SOCKS address into a fresh request context, where the two socket factories registered for that
 * mode can find it. Otherwise the stock plain and SSL factories are used, and an HTTP proxy, if
 * given, is set on the builder with credentials scoped to it.
 */
package com.soldanor.net2;

import java.io.Closeable;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * An HTTP(S) client for outgoing requests, going directly, through an HTTP
 * proxy or through a SOCKS proxy, with the proxy's credentials if it asks.
 */
public class ProxyHttpClient implements Closeable {

    private final CloseableHttpClient client;

    /**
     * Null unless a SOCKS proxy is configured; execute checks it to decide whether to add the
     * context attributes.
     */
    private final InetSocketAddress socksAddress;

    /**
     * @param proxyHost the proxy, or null to connect directly
     * @param socks whether the proxy is a SOCKS one rather than an HTTP one
     * @param user the proxy user, or null when the proxy asks for none
     */
    public ProxyHttpClient(SSLContext sslContext, String proxyHost, int proxyPort, boolean socks, String user,
            String password) {
        CheckingHostnameVerifier verifier = new CheckingHostnameVerifier(this, new FactoryTag());
        RegistryBuilder<ConnectionSocketFactory> sockets = RegistryBuilder.create();
        HttpClientBuilder builder = HttpClients.custom();
        // SOCKS mode with a null host falls to the else branch, which connects directly.
        if (proxyHost != null && socks) {
            socksAddress = new InetSocketAddress(proxyHost, proxyPort);
            sockets.register("http", new SocksConnectionSocketFactory());
            sockets.register("https", new ProxySslSocketFactory(sslContext, verifier));
            // Authenticator.setDefault replaces the JVM-wide default, so these credentials answer
            // every java.net authentication request in the process, not only this client's.
            if (user != null) {
                // SOCKS credentials are asked by the socket layer
                Authenticator.setDefault(new ProxyAuthenticator(user, password));
            }
        } else {
            socksAddress = null;
            sockets.register("http", PlainConnectionSocketFactory.getSocketFactory());
            sockets.register("https", new SSLConnectionSocketFactory(sslContext, verifier));
            if (proxyHost != null) {
                builder.setProxy(new HttpHost(proxyHost, proxyPort));
                if (user != null) {
                    BasicCredentialsProvider credentials = new BasicCredentialsProvider();
                    // The AuthScope limits the credentials to the proxy's host and port, so a
                    // target server that asks for authentication does not receive them.
                    credentials.setCredentials(new AuthScope(proxyHost, proxyPort),
                            new UsernamePasswordCredentials(user, password));
                    builder.setDefaultCredentialsProvider(credentials);
                }
            }
        }
        // Each branch registers both http and https, so either URL scheme always resolves to a
        // socket factory.
        builder.setConnectionManager(new PoolingHttpClientConnectionManager(sockets.build()));
        client = builder.build();
    }

    public CloseableHttpResponse execute(HttpUriRequest request) throws IOException {
        // A new context per call keeps attributes and per-request state from carrying over between
        // requests.
        HttpClientContext context = HttpClientContext.create();
        if (socksAddress != null) {
            // The same address is stored under each factory's own attribute name, so whichever
            // factory the scheme selects finds it.
            context.setAttribute(SocksConnectionSocketFactory.proxyAttributeName, socksAddress);
            context.setAttribute(ProxySslSocketFactory.proxyAttributeName, socksAddress);
        }
        return client.execute(request, context);
    }

    @Override
    public void close() throws IOException {
        // Closing a builder-made client also shuts down the pooling connection manager it was
        // given.
        client.close();
    }
}
