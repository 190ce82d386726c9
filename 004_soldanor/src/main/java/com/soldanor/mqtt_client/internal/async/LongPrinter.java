/*
 * Pipeline consumer that prints each Long result through System.out.format, using a pattern built
 * once when the class loads.
 */
package com.soldanor.mqtt_client.internal.async;

final class LongPrinter implements ThrowingConsumer<Long> {
    private static final String formatPattern = decode("");

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of seven keys picked by its index modulo 7, so the
            // keys repeat every seven characters; index 8, for example, takes case 1's key 47.
            switch (i % 7) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 70;
                    break;
                case 5:
                    key = 29;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical pooled instance of the built string.
        return new String(chars).intern();
    }

    @Override
    public void accept(Long x) throws Throwable {
        System.out.format(formatPattern, x);
    }
}
