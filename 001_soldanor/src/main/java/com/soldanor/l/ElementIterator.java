package com.soldanor.l;

import java.util.Iterator;

/**
 * The pieces of a TextView between the occurrences of a separator, in order.
 */
public interface ElementIterator extends Iterator<TextView> {
}
