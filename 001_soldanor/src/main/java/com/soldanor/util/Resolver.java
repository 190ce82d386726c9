package com.soldanor.util;

/** Finds the value a name stands for, or null. */
public interface Resolver<T> {
    T resolve(String name);
}
