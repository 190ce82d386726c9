package com.soldanor.util;

import com.soldanor.init.ServerException;

/**
 * Signals an internal error.
 */
public class InternalException extends ServerException {

    private static final String message;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        // with exactly one character, the first one is decoded before the bound is checked
        boolean decodeNext = length == 1;
        while (decodeNext || i < length) {
            final char c = chars[i];
            char c1;
            switch (i % 7) {
            case 0:
                c1 = '\025';
                break;

            case 1:
                c1 = '0';
                break;

            case 2:
                c1 = '`';
                break;

            case 3:
                c1 = '\n';
                break;

            case 4:
                c1 = '\003';
                break;

            case 5:
                c1 = '\033';
                break;

            default:
                c1 = '\013';
                break;
            }
            chars[i] = (char)(c ^ (19 ^ c1));
            i++;
            decodeNext = false;
        }
        message = (new String(chars)).intern();
    }

    /**
     * Builds an exception with an inner cause.
     * 
     * @param cause <CODE>Throwable</CODE>.
     */    
    public InternalException(Throwable cause) {
        super(message, cause);
    } 

}
