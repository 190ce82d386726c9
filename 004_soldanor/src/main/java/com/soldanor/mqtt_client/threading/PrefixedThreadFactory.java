/*
 * Creates threads named from a prefix and a counter kept by each factory, all with the same daemon
 * flag. A name pattern decoded once in the static initializer is filled by String.format with the
 * prefix and the next counter value.
 */
package com.soldanor.mqtt_client.threading;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PrefixedThreadFactory implements ThreadFactory {

    public static int debugCounter;

    /**
     * incrementAndGet makes the first thread number 1, and concurrent calls never repeat a number.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(0);
    private final String threadNamePrefix;
    private final boolean daemon;

    private static final String threadNameFormat;

    // decodes the thread name format
    static {
        // XORs each character with a key chosen by its index modulo 7, the keys repeating every
        // seven characters, and interns the decoded pattern.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 114;
                    break;
                case 4:
                    key = 10;
                    break;
                case 5:
                    key = 1;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        threadNameFormat = new String(chars).intern();
    }

    public PrefixedThreadFactory(String threadNamePrefix) {
        // Threads from this constructor are non-daemon.
        this(threadNamePrefix, false);
    }

    public PrefixedThreadFactory(String threadNamePrefix, boolean daemon) {
        this.threadNamePrefix = threadNamePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable task) {
        // The counter rises even if the thread is never started, so numbers can skip.
        Thread newThread = new Thread(task, String.format(threadNameFormat, threadNamePrefix, threadCounter.incrementAndGet()));
        final int _debugCounter_ = debugCounter;
        newThread.setDaemon(daemon);
        // When debugCounter was nonzero on this call, each new thread flips
        // ControlPacketImpl.debugToggle.
        if (_debugCounter_ != 0)
            ControlPacketImpl.debugToggle = !ControlPacketImpl.debugToggle;
        return newThread;
    }

}
