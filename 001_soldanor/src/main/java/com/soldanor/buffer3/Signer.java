package com.soldanor.buffer3;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signs a message: the SHA-1 digest of the key and the payload, written into the message's header. */
final class Signer {
    static final int LENGTH = 20;

    private Signer() {
    }

    static void sign(String key, byte[] header, byte[] payload, int length) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(key.getBytes(StandardCharsets.UTF_8));
            sha1.update(payload, 0, length);
            System.arraycopy(sha1.digest(), 0, header, 0, LENGTH);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
