/*
 * Cuts a string at its first CR or LF, whichever comes first, and returns it unchanged when it has
 * neither.
 */
package com.soldanor.http;

import com.soldanor.util.StringMapper;

final class LineTrimmer implements StringMapper<String> {
    @Override
    public String map(String in) {
        int one = in.indexOf('\r');
        int other = in.indexOf('\n');
        if (one == -1 && other == -1) {
            return in;
        }
        if (one == -1) {
            return in.substring(0, other);
        }
        if (other == -1) {
            return in.substring(0, one);
        }
        // For "ab\r\ncd", CR is at 2 and LF at 3, giving "ab"; for "a\nb\rc", the result is "a".
        if (one < other) {
            return in.substring(0, one);
        } else {
            return in.substring(0, other);
        }
    }
}
