package com.soldanor.registry;

/** Receives a singleton once it is built. */
public interface Callback<Type extends Singleton> {

    void accept(Type instance) throws SingletonException;
}
