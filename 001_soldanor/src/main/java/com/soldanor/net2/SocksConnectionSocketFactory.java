package com.soldanor.net2;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

import com.soldanor.init.DebugSwitch;

/**
 * This class creates a SOCKS {@link Socket}, connecting to the target Host through
 * a specified proxy exploiting the Transmission Control Protocol (TCP). 
 */
class SocksConnectionSocketFactory implements ConnectionSocketFactory {
	
	 static final String proxyAttributeName;
	 static {
	        // decoded by XOR with a position-dependent mask
	        char[] item = "".toCharArray();
	        int[] mask = new int[]{13, 39, 42, 6, 42, 90, 25};
	        int termpos = 0;
	        while (termpos < item.length) {
	            item[termpos] ^= 9 ^ mask[termpos % mask.length];
	            termpos++;
	        }

	        proxyAttributeName = new String(item).intern();
	    }
    /**
     * Creates a SOCKS socket.
     * @return a {@link Socket} that represents the connection with a server.
     */
	@Override
    public Socket createSocket(final HttpContext context) throws IOException {
        InetSocketAddress socksaddr = (InetSocketAddress) context.getAttribute(proxyAttributeName);
        Socket socket = null;
        Proxy proxy = new Proxy(Proxy.Type.SOCKS, socksaddr);
        socket = new Socket(proxy);
        return socket;
    }

	/**
	 * Creates and connects a Socket to the target host through the SOCKS proxy at the specified address.
	 */
	@Override
	public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
			InetSocketAddress remoteAddress, InetSocketAddress localAddress,
			HttpContext context) throws IOException, ConnectTimeoutException {
		Socket sock = null;
		DebugSwitch[] configurations = SessionKey.getConfigs();
		if(socket != null) { 					
			if(configurations == null) {
				sock = socket;
        	}
        	else {
        		sock = createSocket(context);
        	}
		}
		else {
			sock = createSocket(context);
		}
        try {
            if (localAddress != null) {
                sock.bind(localAddress);
            }
        } catch (java.net.SocketTimeoutException ex) {
            throw asTimeout(ex);
        }
        try {
        	sock.connect(remoteAddress, connectTimeout);
        	return sock;
        } catch (final java.net.SocketTimeoutException ex) {
            throw new ConnectTimeoutException(ex, host, remoteAddress.getAddress());
        }
	}
	
    private static SocketTimeoutException asTimeout(final java.net.SocketTimeoutException ex) {
        return ex;
    }	
		
}
