/*
 * Directory-stream filter that admits every entry except one whose path ends with a name decoded
 * once when the class loads.
 */
package com.soldanor.mqtt_client.internal;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Path;

class ExcludeSuffixFilter implements DirectoryStream.Filter<Path> {

    final ClientStorage owner;

    ExcludeSuffixFilter(ClientStorage owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(Path entry) throws IOException {
        // Path.endsWith(String) compares whole trailing name elements, not characters, so only an
        // entry whose last element equals the decoded name is rejected, not one whose file name
        // merely ends with those characters.
        return !entry.endsWith(excludedSuffix);
    }

    private static final String excludedSuffix;

    // decodes the name of the entry to skip
    static {
        // Each character is XORed with a key picked by its index modulo 7, so the key sequence
        // repeats every seven characters; the decoded text is interned and shared by all
        // instances.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 24;
                    break;
                case 4:
                    key = 104;
                    break;
                case 5:
                    key = 66;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        excludedSuffix = new String(chars).intern();
    }
}
