package com.soldanor.mpn.registry;

/**
 * A compiled trigger expression; release gives back what its compilation holds.
 */
public interface ExpressionCallback {

    /** Whether the expression holds for these values of its arguments. */
    boolean matches(String[] values);

    void release();
}
