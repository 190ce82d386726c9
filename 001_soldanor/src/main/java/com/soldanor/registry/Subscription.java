package com.soldanor.registry;

/** A singleton asked for while its requester was still being built, with the callback to serve. */
final class Subscription {
    final Class<? extends Singleton> name;
    private final Callback callback;

    <Type extends Singleton> Subscription(Class<Type> name, Callback<Type> callback) {
        this.name = name;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    void deliver(Singleton instance) throws SingletonException {
        if (callback != null) {
            callback.accept(instance);
        }
    }
}
