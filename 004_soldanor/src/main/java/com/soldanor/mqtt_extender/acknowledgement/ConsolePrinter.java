/*
 * Callback that writes each received string to standard output through one fixed format pattern.
 */
package com.soldanor.mqtt_extender.acknowledgement;

final class ConsolePrinter implements Callback<String> {
    /**
     * Pattern passed to System.out.format, with the message as its single argument. It is built at
     * class load by XOR-ing each character with one of seven keys chosen by index modulo 7, using
     * a different key cycle from the one in ClientPacketHandler.
     */
    private static final String format;

    static {
        // XOR-decode the output format
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 123;
                    break;
                case 4:
                    key = 34;
                    break;
                case 5:
                    key = 108;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        format = new String(chars).intern();
    }

    public void handle(String msg) {
        System.out.format(format, msg);
    }
}
