package com.soldanor.operations;

import com.soldanor.subscription.ErrorCode;
import com.soldanor.mpn.MpnException;

/**
 * MpnException whose message is a class-wide prefix followed by the subscription id, passed along
 * with the given ErrorCode.
 */
public class PrefixedSubscription extends MpnException {

    private static final String prefix;
    static {
        // decode the prefix string
        char[] buffer = "".toCharArray();
        int pos = 0;
        if (buffer.length > 0) do {
            int key;
            // The key cycles with period 7 by position, and each char is XORed with 19 ^ key; for
            // example, position 8 gives 8 % 7 = 1, key 36, mask 19 ^ 36 = 55.
            switch (pos % 7) {
                case 0: key = 65; break;
                case 1: key = 36; break;
                case 2: key = 86; break;
                case 3: key = 80; break;
                case 4: key = 91; break;
                case 5: key = 57; break;
                default: key = 50; break;
            }
            buffer[pos] = (char) (buffer[pos] ^ (19 ^ key));
            pos++;
        } while (pos < buffer.length);
        // Interning lets every instance share one String object for the prefix.
        prefix = new String(buffer).intern();
    }

    public PrefixedSubscription(String subscriptionId, ErrorCode errorCode) {
        super(prefix + subscriptionId, errorCode);
    }

}
