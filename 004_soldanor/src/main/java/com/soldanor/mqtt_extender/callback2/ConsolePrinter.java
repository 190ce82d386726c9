/*
 * Prints each handled line to standard output through a format string that the static initializer
 * rebuilds by XOR-ing each character with a key picked by its position.
 */
package com.soldanor.mqtt_extender.callback2;

/*package private*/ final class ConsolePrinter implements Callback<String> {
    /** Output format, decoded when the class is loaded. */
    private static final String format;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        // The key repeats every seven characters, chosen by the index modulo 7, so index 8 is
        // XOR-ed with the same key as index 1.
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 58;
                    break;
                case 4:
                    key = 114;
                    break;
                case 5:
                    key = 91;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        // Interning stores the rebuilt format as the pooled canonical instance.
        format = new String(chars).intern();
    }

    @Override
    public void handle(String line) {
        System.out.format(format, line);
    }
}
