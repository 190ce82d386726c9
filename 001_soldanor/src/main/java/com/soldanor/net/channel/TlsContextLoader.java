/*
 * Initializes a listener's SSLContext from the keystore file, type and password named in its
 * settings. The keystore feeds a key manager factory that uses the platform default algorithm.
 * When the listener requests or requires client certificates, a trust manager factory is added as
 * well. A missing keystore file name and any security failure both surface as an IOException
 * naming the listener.
 */
package com.soldanor.net.channel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Makes the TLS context of a secure listener ready from the keystore its settings name. */
class TlsContextLoader {

    private final ConnectionAcceptor acceptor;

    private final ListenerSettings flags;

    TlsContextLoader(ConnectionAcceptor acceptor, ListenerSettings flags) {
        this.acceptor = acceptor;
        this.flags = flags;
    }

    void load(SSLContext context) throws IOException {
        if (flags.keystoreFile == null) {
            throw new IOException("No keystore configured for listener " + flags.name);
        }
        // Without a configured password, null goes both to loading the keystore and to the key
        // manager factory.
        char[] password = flags.keystorePassword != null ? flags.keystorePassword.toCharArray() : null;
        try (InputStream in = new FileInputStream(flags.keystoreFile)) {
            KeyStore keystore = KeyStore.getInstance(flags.keystoreType);
            keystore.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keystore, password);
            TrustManagerFactory tmf = null;
            if (flags.clientAuthRequested || flags.clientAuthRequired) {
                tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trust material, not
                // the listener's keystore.
                tmf.init((KeyStore) null);
            }
            // With no client certificates asked for, null trust managers and a null random leave
            // the context to its defaults.
            context.init(kmf.getKeyManagers(), tmf != null ? tmf.getTrustManagers() : null, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use keystore " + flags.keystoreFile + " for listener " + flags.name, e);
        }
    }
}
