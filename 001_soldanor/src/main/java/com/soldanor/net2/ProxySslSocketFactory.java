package com.soldanor.net2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * This class extends {@link SSLConnectionSocketFactory}, it is in charge of establishing an SSL socket
 * through a proxy server using the Apache HttpClient library.
 */
class ProxySslSocketFactory extends SSLConnectionSocketFactory {

    static final String proxyAttributeName;
    
    static {
        // decoded by XOR with a position-dependent mask
        char[] item = "".toCharArray();
        int[] mask = new int[]{40, 75, 82, 80, 103, 89, 83};
        int termpos = 0;
        while (termpos < item.length) {
            item[termpos] ^= 87 ^ mask[termpos % mask.length];
            termpos++;
        }

        proxyAttributeName = new String(item).intern();
    }
	
    public ProxySslSocketFactory(final SSLContext sslContext, final CheckingHostnameVerifier hostnameVerifier) {
        super(sslContext, hostnameVerifier);
    }
    
	@Override
    public Socket createSocket(final HttpContext context) throws IOException {
        InetSocketAddress socksaddr = (InetSocketAddress) context.getAttribute(proxyAttributeName);
        if(socksaddr != null) {
        	Socket socket = null;
            Proxy proxy = new Proxy(Proxy.Type.SOCKS, socksaddr);
            socket = new Socket(proxy);
            return socket;
        }
        else {
        	Socket socket = null;
        	socket = new Socket(Proxy.NO_PROXY);
        	return socket;
        }
        
    }

	
	/**
	 * Connects the socket to the target host, passing its name unresolved together with the port
	 * of the specified address.
	 */
	@Override
    public Socket connectSocket(
            final int connectTimeout,
            final Socket socket,
            final HttpHost host,
            final InetSocketAddress remoteAddress,
            final InetSocketAddress localAddress,
            final HttpContext context) throws IOException {
        InetSocketAddress unresolvedRemote = InetSocketAddress.createUnresolved(host.getHostName(), remoteAddress.getPort());
        return super.connectSocket(connectTimeout, socket, host, unresolvedRemote, localAddress, context);
    }

   
}
