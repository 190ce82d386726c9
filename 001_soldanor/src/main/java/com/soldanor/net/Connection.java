package com.soldanor.net;

import com.soldanor.init.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The socket connection of a task to its remote server ("host:port"), with connect and read timeouts. */
final class Connection {

    private static final Logger log = Logger.getLogger("soldanor.net");

    private final String address;

    private final int timeoutMillis;

    private Socket socket;

    Connection(String address, int timeoutMillis) {
        this.address = address;
        this.timeoutMillis = timeoutMillis;
    }

    /** Opens the socket; false when the remote server can't be reached. */
    static boolean connect(Connection conn) {
        int colon = conn.address.lastIndexOf(':');
        try {
            conn.socket = new Socket();
            conn.socket.connect(new InetSocketAddress(conn.address.substring(0, colon),
                Integer.parseInt(conn.address.substring(colon + 1))), conn.timeoutMillis);
            return true;
        } catch (IOException | RuntimeException e) {
            log.warn("Could not connect to " + conn.address + ": " + e);
            conn.close();
            return false;
        }
    }

    /** Makes the connected socket ready for an exchange: reads time out. */
    static void prepare(Connection conn) {
        try {
            conn.socket.setSoTimeout(conn.timeoutMillis);
            conn.socket.setTcpNoDelay(true);
        } catch (IOException e) {
            log.warn("Could not set up the connection to " + conn.address + ": " + e);
        }
    }

    /** Sends the request and returns the first line of the answer (null when the remote closes first). */
    String exchange(String request) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(request.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
    }

    void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already gone
        }
    }

    @Override
    public String toString() {
        return address;
    }
}
