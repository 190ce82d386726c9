package com.soldanor.l;

/**
 * The characters of a TextView.
 */
public interface TextChars extends CharSequence {
}
