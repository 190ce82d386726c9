/*
 * Runnable pipeline stage that prints one fixed message, built once at class load, on its own line
 * to standard output.
 */
package com.soldanor.mqtt_client.internal.async;

final class StringPrinter implements Runnable {
    private static final String message = decode("");

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Keys cycle by index modulo 7, so characters 0 and 7 share key 117 and character 10
            // takes case 3's key 97.
            switch (i % 7) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 97;
                    break;
                case 4:
                    key = 60;
                    break;
                case 5:
                    key = 123;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Returns the interned copy, so equal strings share one instance.
        return new String(chars).intern();
    }

    @Override
    public void run() {
        System.out.println(message);
    }
}
