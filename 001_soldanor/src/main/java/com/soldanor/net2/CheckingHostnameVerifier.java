package com.soldanor.net2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * This class provides a custom {@link HostnameVerifier} that checks the
 * hostname against the server certificate through the HttpClient default verifier.
 * <p>
 * Please note that hostname mismatches are rejected.
 */
class CheckingHostnameVerifier implements HostnameVerifier {
	final ProxyHttpClient owner;
	private final HostnameVerifier defaultVerifier = new DefaultHostnameVerifier();

	private CheckingHostnameVerifier(ProxyHttpClient owner) {
	    this.owner = owner;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }

	CheckingHostnameVerifier(ProxyHttpClient owner, FactoryTag tag) {
	    this(owner);
	}

}
