package com.soldanor.registry;

import com.soldanor.init.Logger;
import java.util.List;

/** The registry's record of one singleton class: its instance or failure and who is building it. */
final class Slot {
    final Context context;
    final Logger logger;
    Thread thread;
    String name;
    State state = State.empty;
    Singleton owner;
    SingletonException failure;
    List<Subscription> pending;
    int depth;

    Slot(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    /** Asserts the invariants of the current state. */
    void verify() {
        assert depth >= 0;
        assert state != State.empty || (owner == null && pending == null);
        assert state != State.complete || pending == null;
        assert owner == null || failure == null;
    }
}
