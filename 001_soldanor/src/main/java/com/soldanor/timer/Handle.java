package com.soldanor.timer;

/**
 * An object lent out through a HandlePool token, with the size the pool reports for it.
 */
public interface Handle {
    long getSize();
}
