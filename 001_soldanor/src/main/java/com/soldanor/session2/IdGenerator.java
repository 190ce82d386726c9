package com.soldanor.session2;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the ids of the sessions of this server: its prefix, then a count and a random part, so that an
 * id cannot be guessed and the ids made here are told apart from the others.
 */
public class IdGenerator {
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong count = new AtomicLong();
    private final String prefix;

    public IdGenerator(String prefix) {
        this.prefix = prefix;
    }

    public String next() {
        return prefix + Long.toString(count.incrementAndGet(), 36) + "x" + Long.toUnsignedString(random.nextLong(), 36);
    }

    public boolean isOwnId(String id) {
        return id.startsWith(prefix);
    }
}
