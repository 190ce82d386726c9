/*
 * Writes each accepted string to standard output, formatted by a pattern that the static
 * initializer derives once when the class loads. It has the same structure as ConsoleLineWriter
 * but a different key sequence.
 */
package com.soldanor.mqtt_extender.callbacks2;

/**
 * An implementation of {@link ValueCallback} which prints values to the console.
 * 
 */
final class ConsoleWriter implements ValueCallback<String> {

    /**
     * A blank static final, so the initializer must assign it exactly once on its single exit
     * path.
     */
    private static final String format;

    @Override
    public void accept(String t) {

        // The string is the sole format argument, and nothing beyond what the pattern emits is
        // printed.
        System.out.format(format, t);
    }

    // Decodes the masked format constant.
    static {
        // Decoding runs on the copy returned by toCharArray, one character per pass, switching
        // between state 0 (transform) and state 1 (check for completion).
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] buffer = chars;
        int state;
        if (length == 1) {
            state = 0;
        } else {
            state = 1;
        }
        while (true) {
            if (state == 0) {
                char[] target = buffer;
                int position = index;
                while (true) {
                    char c = target[position];
                    int key;
                    // The key is chosen from the character's index modulo seven; for example,
                    // index 12 gives 12 % 7 = 5 and so key 107.
                    switch (index % 7) {
                        case 0:
                            key = 61;
                            break;
                        case 1:
                            key = 120;
                            break;
                        case 2:
                            key = 41;
                            break;
                        case 3:
                            key = 109;
                            break;
                        case 4:
                            key = 37;
                            break;
                        case 5:
                            key = 107;
                            break;
                        default:
                            key = 58;
                            break;
                    }
                    target[position] = (char) (c ^ key);
                    index++;
                    if (limit != 0) {
                        break;
                    }
                    target = buffer;
                    position = limit;
                }
                state = 1;
                continue;
            }
            if (limit <= index) {
                // Completion is detected when index is no less than limit; the decoded array
                // becomes an interned String stored in format.
                String decoded = new String(buffer).intern();
                int position = limit;
                format = decoded;
                break;
            }
            state = 0;
        }
    }
}
