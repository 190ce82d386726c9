/*
 * Creates threads named from a prefix and a counter kept by each factory, all with the same daemon
 * flag. The name pattern is decoded once in the static initializer. newThread passes it to
 * String.format with the prefix and the next counter value, so two factories with the same prefix
 * produce the same names.
 */
package com.soldanor.mqtt_client.persistence;

import com.soldanor.mqtt_client.packet.ControlPacketImpl;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility {@link ThreadFactory} to produce dedicated thread names
 *
 */
public final class NamedThreadFactory implements ThreadFactory {

    public static int debugCounter;

    /**
     * Starts at 0 and is read through incrementAndGet, so the first thread gets 1 and the second
     * 2, and concurrent callers never share a number.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(0);
    private final String threadNamePrefix;
    private final boolean daemon;

    private static final String threadNameFormat;

    // decodes the thread name format
    static {
        // Each character is XORed with a key picked by its index modulo 7, so the keys repeat
        // every seven characters; the decoded pattern is interned.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 57;
                    break;
                case 4:
                    key = 30;
                    break;
                case 5:
                    key = 8;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        threadNameFormat = new String(chars).intern();
    }

    /**
     * Builds a new thread factory
     * 
     * @param threadNamePrefix	thread name prefix
     */
    public NamedThreadFactory(String threadNamePrefix) {
        // Threads from this constructor are non-daemon.
        this(threadNamePrefix, false);
    }

    /**
     * Builds a new thread factory
     * 
     * @param threadNamePrefix	thread name prefix
     * @param daemon daemon or not
     */
    public NamedThreadFactory(String threadNamePrefix, boolean daemon) {
        this.threadNamePrefix = threadNamePrefix;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable task) {
        final int _debugCounter_ = debugCounter;
        // The pattern receives two arguments in this order: the prefix string, then the integer
        // counter.
        Thread newThread = new Thread(task, String.format(threadNameFormat, threadNamePrefix, threadCounter.incrementAndGet()));
        newThread.setDaemon(daemon);
        // When debugCounter was nonzero at entry, each new thread flips
        // ControlPacketImpl.traceToggle.
        if (_debugCounter_ != 0)
            ControlPacketImpl.traceToggle = !ControlPacketImpl.traceToggle;
        return newThread;
    }

}
