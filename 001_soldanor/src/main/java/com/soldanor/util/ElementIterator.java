package com.soldanor.util;

/**
 * The pieces of a TextView, in order.
 */
public interface ElementIterator {
    boolean hasNext();

    TextView next();
}
