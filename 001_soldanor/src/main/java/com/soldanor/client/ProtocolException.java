/*
 * An exception whose no-argument constructor uses one shared message, decoded once when the class
 * initialises.
 */
package com.soldanor.client;

import com.soldanor.init.BaseException;

public class ProtocolException extends BaseException {
    
    private static final String defaultMessage;

    // the message text is stored encoded and decoded once here
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // The length guard is needed because a do-while runs its body before testing. Without it,
        // a zero-length array would throw ArrayIndexOutOfBoundsException.
        if (chars.length > 0) do {
            int key;
            switch (index % 7) {
            case 0:
                key = 120;
                break;
            case 1:
                key = 44;
                break;
            case 2:
                key = 84;
                break;
            case 3:
                key = 114;
                break;
            case 4:
                key = 74;
                break;
            case 5:
                key = 51;
                break;
            default:
                key = 51;
                break;
            }
            // The key repeats every seven positions. For example, index 8 gives 8 % 7 = 1, so key
            // 44 and mask 97 ^ 44 = 77.
            chars[index] = (char) (chars[index] ^ (97 ^ key));
            index++;
        } while (index < chars.length);
        defaultMessage = new String(chars).intern();
    }
    
    public ProtocolException() {
        super(defaultMessage);
    }
    
}
