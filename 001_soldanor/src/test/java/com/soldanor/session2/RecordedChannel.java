/*
 * Gives tests a Channel that records every byte written to it and reports end of stream on every
 * read, so a response can be checked as text.
 */
package com.soldanor.session2;

import com.soldanor.net.channel.Channel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Test connection: keeps what is written on it; it reads nothing. */
public final class RecordedChannel {
    /**
     * Guarded by its own monitor, because the proxy's write and text() may run on different
     * threads.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    /**
     * A dynamic proxy: write drains the ByteBuffer argument byte by byte, moving its position to
     * its limit; read returns -1; every other method returns null.
     */
    public final Channel channel = (Channel) Proxy.newProxyInstance(Channel.class.getClassLoader(),
        new Class<?>[] {Channel.class}, (proxy, method, args) -> {
            if (method.getName().equals("write")) {
                ByteBuffer from = (ByteBuffer) args[0];
                synchronized (written) {
                    while (from.hasRemaining()) {
                        written.write(from.get());
                    }
                }
            }
            return method.getName().equals("read") ? -1 : null;
        });

    /**
     * Decodes everything written so far as UTF-8.
     */
    public String text() {
        synchronized (written) {
            return new String(written.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
