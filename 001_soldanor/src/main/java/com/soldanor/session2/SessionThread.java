/*
 * Runs a worker thread bound to one SessionManager that repeatedly asks the manager to process its
 * next piece of work. Any throwable is logged under a tag string built at class load. The tag
 * comes from the same in-place character transform as DateFormatHolder, here with seed 82 and its
 * own seven masks.
 */
package com.soldanor.session2;

class SessionThread extends Thread {
    /**
     * Set once in the constructor and handed to the static processNext on every pass.
     */
    final SessionManager owner;
    private static final String logTag;

    // Decodes the stored tag when the class is loaded.
    static {
        char[] encoded = "".toCharArray();
        int length = encoded.length;
        int index = 0;
        int limit = length;
        char[] chars = encoded;
        int seed = 82;
        int state;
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
                    // Index 0 XORs with 82 ^ 28 = 78; the masks repeat every seven characters.
                    switch (index % 7) {
                        case 0:
                            mask = 28;
                            break;
                        case 1:
                            mask = 21;
                            break;
                        case 2:
                            mask = 102;
                            break;
                        case 3:
                            mask = 53;
                            break;
                        case 4:
                            mask = 69;
                            break;
                        case 5:
                            mask = 117;
                            break;
                        default:
                            mask = 23;
                            break;
                    }
                    output[outputIndex] = (char) (current ^ (outputKey ^ mask));
                    index++;
                    // Seed 82 is nonzero, so each pass rewrites one character and returns to the
                    // end check.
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
            // When index reaches the length, the rewritten characters are interned and stored as
            // the tag.
            if (remaining <= index) {
                String decoded = new String(chars).intern();
                int finalLimit = limit;
                logTag = decoded;
                break;
            }
            state = 0;
        }
    }

    SessionThread(SessionManager owner, String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public void run() {
        // The loop has no exit condition, so run() never returns normally. Catching Throwable,
        // errors included, keeps one failed pass from ending the thread; the failure is logged and
        // the next pass starts.
        do {
            try {
                SessionManager.processNext(this.owner);
            } catch (Throwable error) {
                SessionManager.getLogger().error(logTag, error);
            }
        } while(true);
    }

}
