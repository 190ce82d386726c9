/*
 * Gives each thread its own SimpleDateFormat, all built from one pattern string that a static
 * initializer produces once when the class loads. SimpleDateFormat keeps mutable state while
 * formatting and parsing, so the ThreadLocal keeps threads from sharing one instance.
 */
package com.soldanor.session2;

import java.text.SimpleDateFormat;

final class DateFormatHolder extends ThreadLocal<SimpleDateFormat> {
    private static final String pattern;

    // Decodes the stored date pattern when the class is loaded.
    static {
        char[] encoded = "".toCharArray();
        int length = encoded.length;
        int index = 0;
        int limit = length;
        char[] chars = encoded;
        int seed = 117;
        int state;
        // A one-character input starts in the transform state. Any other length starts with the
        // end check, which sends longer input on to the transform.
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                int key = seed;
                char[] target = chars;
                int position = index;
                while (true) {
                    char[] output = target;
                    int outputIndex = position;
                    int outputKey = key;
                    char current = target[position];
                    int mask;
                    // The mask cycles through seven values by index modulo 7 and is XORed with the
                    // seed. Index 0 uses 117 ^ 76 = 57, and index 7 uses that value again.
                    switch (index % 7) {
                        case 0:
                            mask = 76;
                            break;
                        case 1:
                            mask = 83;
                            break;
                        case 2:
                            mask = 92;
                            break;
                        case 3:
                            mask = 35;
                            break;
                        case 4:
                            mask = 46;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 86;
                            break;
                    }
                    output[outputIndex] = (char) (current ^ (outputKey ^ mask));
                    index++;
                    // The seed is a nonzero constant, so the inner loop exits after one character
                    // and control returns to the end check.
                    if (seed != 0) {
                        break;
                    }
                    key = seed;
                    target = chars;
                    position = seed;
                }
                state = 1;
                continue;
            }
            int remaining = limit;
            char[] source = chars;
            int seedCopy = seed;
            limit = remaining;
            // Once index reaches the length, every character has been rewritten in place. The
            // result is interned and assigned to the final field once.
            if (remaining <= index) {
                String decoded = new String(chars).intern();
                int finalLimit = limit;
                pattern = decoded;
                break;
            }
            state = 0;
        }
    }

    @Override
    protected SimpleDateFormat initialValue() {
        // ThreadLocal calls this on a thread's first get(), so each thread builds one formatter.
        return new SimpleDateFormat(pattern);
    }

}
