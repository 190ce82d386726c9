/*
 * Exception whose message is a fixed prefix followed by the sequence number of the update it
 * concerns.
 */
package com.soldanor.filter;

import com.soldanor.init.BaseException;

public class SequenceException extends BaseException {
    private static final String MESSAGE_PREFIX;
    static {
        // The prefix is rebuilt once, when the class loads, by XORing each character with a key
        // that cycles through seven values; the result is then interned.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int key;
            switch (index % 7) {
            case 0:
                key = 27;
                break;

            case 1:
                key = 14;
                break;

            case 2:
                key = 84;
                break;

            case 3:
                key = 121;
                break;

            case 4:
                key = 7;
                break;

            case 5:
                key = 68;
                break;

            default:
                key = 94;
                break;
            }
            chars[index] = (char) (chars[index] ^ (41 ^ key));
            index++;
        } while (index < chars.length);
        MESSAGE_PREFIX = new String(chars).intern();
    }

    public SequenceException(long updSeqNum) {
        // The number is appended in decimal directly after the prefix, with nothing in between.
        super((new StringBuilder()).append(MESSAGE_PREFIX).append(updSeqNum).toString());
    }
}
