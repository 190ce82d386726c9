package com.soldanor.buffer;

import com.soldanor.session2.ConnectionHandle;

/** A connection waiting in a request queue, with the flag it was queued with. */
final class ValueFlag {
    final ConnectionHandle value;
    final boolean flag;

    ValueFlag(ConnectionHandle value, boolean flag) {
        this.value = value;
        this.flag = flag;
    }
}
