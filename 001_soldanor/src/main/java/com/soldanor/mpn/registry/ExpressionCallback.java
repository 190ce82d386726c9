package com.soldanor.mpn.registry;

/**
 * A compiled trigger expression; release gives back what its compilation holds.
 */
public interface ExpressionCallback {

    void release();
}
