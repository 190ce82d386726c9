/*
 * File-tree visitor that deletes every regular file it visits except one whose path ends with a
 * name decoded when the class loads. Directories are left in place, because only visitFile is
 * overridden.
 */
package com.soldanor.mqtt_client.internal;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class FileDeleter extends SimpleFileVisitor<Path> {

    final ClientStorage owner;

    FileDeleter(ClientStorage owner) {
        this.owner = owner;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // Path.endsWith(String) matches whole trailing name elements, so only a file whose last
        // element equals the decoded name survives.
        if(!file.endsWith(excludedSuffix)) {
            // If Files.delete throws an IOException, it propagates out of visitFile and ends the
            // walk, leaving later files in place.
            Files.delete(file);
        }

        return FileVisitResult.CONTINUE;
    }

    private static final String excludedSuffix;

    // decodes the name of the entry to keep
    static {
        // XORs each character with a key chosen by its index modulo 7, the keys repeating every
        // seven characters, and interns the result.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 80;
                    break;
                case 4:
                    key = 43;
                    break;
                case 5:
                    key = 91;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        excludedSuffix = new String(chars).intern();
    }
}
