package com.soldanor.client.text.codec;

import com.soldanor.buffer2.WrappedError;
import com.soldanor.util.SafeString;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes the url-encoded value of a request parameter.
 */
public final class ValueDecoder {

    private ValueDecoder() {
    }

    /** The value with its escapes decoded in the named charset (UTF-8 when none is named). */
    public static SafeString decode(SafeString value, String charset) throws WrappedError {
        String text = value.toString();
        if (text.indexOf('%') < 0 && text.indexOf('+') < 0) {
            return value;
        }
        try {
            return SafeString.of(URLDecoder.decode(text, charset == null || charset.isEmpty() ? "UTF-8" : charset));
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            throw new WrappedError("Malformed parameter value " + text, e);
        }
    }
}
