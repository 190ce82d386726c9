package com.soldanor.util;

/** Decodes an encoded text, failing with E. */
public interface ThrowingDecoder<E extends Exception> {
    String decode(String encoded) throws E;
}
