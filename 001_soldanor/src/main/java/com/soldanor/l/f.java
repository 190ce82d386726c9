package com.soldanor.l;

import java.util.Iterator;

/**
 * The pieces of an af between the occurrences of a separator, in order.
 */
public interface f extends Iterator<af> {
}
