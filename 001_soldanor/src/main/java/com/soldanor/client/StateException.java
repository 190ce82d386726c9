/*
 * An exception whose only constructor uses one shared message, decoded once at class
 * initialisation.
 */
package com.soldanor.client;

import com.soldanor.init.BaseException;

public class StateException extends BaseException {

    private static final String defaultMessage;

    // the message text is stored encoded and decoded once here
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int key;
            switch (index % 7) {
            case 0:
                key = 11;
                break;
            case 1:
                key = 90;
                break;
            case 2:
                key = 15;
                break;
            case 3:
                key = 109;
                break;
            case 4:
                key = 97;
                break;
            case 5:
                key = 36;
                break;
            default:
                key = 51;
                break;
            }
            // The mask is 109 ^ key, so wherever index % 7 == 3 the key is 109 and the mask is 0.
            // Characters at indexes 3, 10 and so on stay unchanged.
            chars[index] = (char) (chars[index] ^ (109 ^ key));
            index++;
        } while (index < chars.length);
        // intern() returns the pooled canonical copy of the decoded text.
        defaultMessage = new String(chars).intern();
    }

    public StateException() {
        super(defaultMessage);
    }
    
}
