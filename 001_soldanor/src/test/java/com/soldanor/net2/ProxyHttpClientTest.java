package com.soldanor.net2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.soldanor.init.Logger;
import com.soldanor.net.channel.ConnectionAcceptor;
import com.soldanor.net.channel.Flags;
import com.soldanor.registry.Singleton;

import java.net.ServerSocket;

import javax.net.ssl.SSLContext;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

class ProxyHttpClientTest {

    @Test
    void sendsThroughHttpProxy() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // the server's own listener plays the proxy: it answers with the request line it got
        Singleton.initialize(null, Logger.getLogger("test"));
        new ConnectionAcceptor(new Flags("proxy", "127.0.0.1", port), Logger.getLogger("test")).start();
        try (ProxyHttpClient client = new ProxyHttpClient(SSLContext.getDefault(), "127.0.0.1", port, false, null, null);
                CloseableHttpResponse response = client.execute(new HttpGet("http://127.0.0.1:9/via?name=p"))) {
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("GET http://127.0.0.1:9/via?name=p HTTP/1.1\nname=p\nbody=", EntityUtils.toString(response.getEntity()));
        }
    }
}
