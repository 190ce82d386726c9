package com.soldanor.l;

/**
 * The characters of an af.
 */
public interface ac extends CharSequence {
}
