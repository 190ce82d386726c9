package com.soldanor.timer;

/** Hands worker group messages to a named listener, through {@link NotifyTask}. */
final class Dispatcher {
    final String name;
    final Listener listener;

    Dispatcher(String name, Listener listener) {
        this.name = name;
        this.listener = listener;
    }

    interface Listener {
        boolean isClosed();

        void onMessage(Message event);
    }
}
