/*
 * Checked wrapper exception whose message is a class-wide prefix, decoded once in the static
 * initializer, and whose cause is the wrapped exception.
 */
package com.soldanor.async;

import com.soldanor.init.BaseException;

class StageException extends BaseException
{
    static private final String prefix;

    // the message is stored encoded and decoded when the class is initialized
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 76;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 115;
                    break;
            }
            // Each char is XORed with 71 ^ mask, with the mask cycling every seven positions; for
            // index 8, 8 % 7 = 1 selects mask 11, giving a key of 71 ^ 11 = 76.
            chars[index] = (char) (chars[index] ^ (71 ^ mask));
            index++;
        }
        // Interning lets every instance share one canonical string.
        prefix = new String(chars).intern();
    }

    public StageException(Exception exception)
    {
        super(prefix, exception);
    }
}
