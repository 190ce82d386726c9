package com.soldanor.buffer;

/** What owns an outcome that an ErrorFlusher watches: its listener is told when the outcome is in. */
final class Owner {
    /** Told that the outcome the owner waited on is in. */
    interface Listener {
        void notifyFailure();
    }

    private final Listener listener;

    Owner(Listener listener) {
        this.listener = listener;
    }

    static Listener getListener(Owner owner) {
        return owner.listener;
    }
}
